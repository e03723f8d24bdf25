/*
 * Click handler for reposting one post. When a session is logged in it calls repost with the
 * shared toast, loading, posts and error state. Otherwise it sends the user to the login route.
 */
package com.veltetra.app.ui.community

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.model.Post
import kotlinx.coroutines.CoroutineScope

internal class RepostAction(
    private val post: Post,
    private val navController: NavController,
    private val coroutineScope: CoroutineScope,
    private val toast: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val posts: MutableState<List<Post>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        if (SessionManager.isLoggedIn())
            // This handler always passes an empty string as the last argument.
            repost(navController, coroutineScope, toast, loading, posts, error, post, "")
        else navController.navigate("login")
    }
}
