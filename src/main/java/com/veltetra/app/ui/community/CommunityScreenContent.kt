/*
 * Renders the community feed inside a Box from MutableState holders that the caller creates and
 * passes in, so whoever writes those holders drives what is drawn. On each recomposition exactly
 * one body is chosen: a spinner while loading, else the error text, else an empty-list
 * placeholder, else a lazy list of posts whose rows get the same holders. A toast overlay is drawn
 * on top while the toast holder is non-null, and it clears itself after three seconds.
 */
package com.veltetra.app.ui.community

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.veltetra.app.data.model.Post
import com.veltetra.app.ui.common.CenterLoading
import com.veltetra.app.ui.common.EmptyState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps no state of its own. Every holder is shared with the rows built below, and a write to any
 * holder read in invoke causes a recomposition.
 */
internal class CommunityScreenContent(
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val ctx: Context,
    private val loadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val postsState: MutableState<List<Post>>,
    private val commentsForState: MutableState<Post?>,
    private val toastState: MutableState<String?>
) {
    /**
     * The padding p is applied to the Box before fillMaxSize, so the whole content area, toast
     * included, is inset by it.
     */
    @Composable
    operator fun invoke(p: PaddingValues) {
        Box(Modifier.padding(p).fillMaxSize()) {
            // The checks run in priority order. Loading hides everything else, and an error hides
            // the list even if it still holds posts from an earlier load.
            if (loadingState.value) {
                CenterLoading()
            } else if (errorState.value != null) {
                // The elvis fallback only satisfies the nullable type, because this branch is
                // entered only after the value was seen as non-null.
                EmptyState(errorState.value ?: "")
            } else if (postsState.value.isEmpty()) {
                EmptyState("\u66ab\u7121\u5e16\u5b50\uff0c\u505a\u7b2c\u4e00\u500b\u767c\u8a00\u5605\u66f2\u53cb\uff01")
            } else {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 90.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    // The list is read once, so the item count, the key and content-type helpers
                    // and every row all index the same snapshot.
                    val posts = postsState.value
                    // LazyColumn requires each key to be unique, so two posts producing the same
                    // key would fail at runtime.
                    items(posts.size, PostItemKey({ it.id }, posts), PostItemContentType(PostItemsNullContentType, posts)) {
                        // Each row gets all the shared holders, so any writes it makes land in the
                        // same state this screen reads.
                        PostItemContent(posts, navController, scope, ctx, loadingState, postsState, errorState, commentsForState, toastState)(this, it)
                    }
                }
            }
            // Read into a local so the text shown and the effect key are the same non-null value.
            val toastMessage = toastState.value
            if (toastMessage != null) {
                Surface(
                    modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.inverseSurface
                ) {
                    MessageText(toastMessage)()
                }
                // Hide the toast again after a short while
                LaunchedEffect(toastMessage) {
                    // Keyed on the message. A different message cancels the pending clear and
                    // restarts the three-second wait, but setting the same string again does not
                    // restart it.
                    delay(3000)
                    // Setting null removes the overlay, and this effect leaves composition with
                    // it.
                    toastState.value = null
                }
            }
        }
    }

    private fun load() {
        scope.launch {
            loadingState.value = true
            errorState.value = null
            withContext(Dispatchers.IO) { loadPosts(postsState, errorState) }
            loadingState.value = false
        }
    }

    private fun like(post: Post) {
        scope.launch {
            withContext(Dispatchers.IO) { likePost(post) }
            load()
        }
    }

    private fun repost(post: Post, comment: String) {
        scope.launch {
            val ok = withContext(Dispatchers.IO) { repostOk(post, comment) }
            toastState.value = if (ok) "Reposted" else "Repost failed"
            if (ok) load()
        }
    }
}
