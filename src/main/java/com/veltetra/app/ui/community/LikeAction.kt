/*
 * Zero-argument click handler that holds one post and the shared screen state and forwards all of
 * it to like. Unlike the comment and repost actions, it makes no login check of its own.
 */
package com.veltetra.app.ui.community

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.veltetra.app.data.model.Post
import kotlinx.coroutines.CoroutineScope

internal class LikeAction(
    private val post: Post,
    private val navController: NavController,
    private val coroutineScope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val posts: MutableState<List<Post>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() = like(
        navController, coroutineScope, loading, posts, error, post,
    )
}
