/*
 * Click handler for one post: when a session is logged in it passes the post and the shared
 * comments state to setCommentsFor; otherwise it navigates to the login route.
 */
package com.veltetra.app.ui.community

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.model.Post

internal class CommentAction(
    private val post: Post,
    private val navController: NavController,
    private val commentsFor: MutableState<Post?>,
) : () -> Unit {
    override fun invoke() {
        if (SessionManager.isLoggedIn()) setCommentsFor(commentsFor, post)
        else navController.navigate("login")
    }
}
