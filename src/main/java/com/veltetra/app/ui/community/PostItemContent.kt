/*
 * Draws one row of the post list. It looks up the post by index, builds its like, comment, repost
 * and share handlers, and hands them to PostCard. The handlers share the screen's loading, posts,
 * error, comments and toast state, so an update from any row reaches the whole screen.
 */
package com.veltetra.app.ui.community

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.veltetra.app.data.model.Post
import kotlinx.coroutines.CoroutineScope

internal class PostItemContent(
    private val items: List<Post>,
    private val navController: NavController,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
    private val loading: MutableState<Boolean>,
    private val posts: MutableState<List<Post>>,
    private val error: MutableState<String?>,
    private val commentsFor: MutableState<Post?>,
    private val toast: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // index must lie within items, or this lookup throws.
        val p = items[index]
        // The post is part of the key, so a row that shows a different post gets new handlers
        // instead of ones bound to the old post.
        val likeAction = remember(navController, coroutineScope, p) {
            LikeAction(p, navController, coroutineScope, loading, posts, error)
        }
        val commentAction = remember(p, navController) {
            CommentAction(p, navController, commentsFor)
        }
        val repostAction = remember(navController, coroutineScope, p) {
            RepostAction(p, navController, coroutineScope, toast, loading, posts, error)
        }
        // The share handler receives the post when it is called, so only context is a key.
        val shareAction = remember(context) { ShareAction(context) }
        PostCard(p, likeAction, commentAction, repostAction, shareAction)
    }
}
