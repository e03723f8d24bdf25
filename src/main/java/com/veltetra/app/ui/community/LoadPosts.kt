/*
 * Fetches posts into the given state, and a null body becomes an empty list. On an HTTP failure
 * only the error state is set, with the status code, and the posts are left unchanged.
 */
package com.veltetra.app.ui.community

import androidx.compose.runtime.MutableState
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.Post

internal suspend fun loadPosts(posts: MutableState<List<Post>>, error: MutableState<String?>) {
    val response = NetworkModule.api.posts()
    if (response.isSuccessful) posts.value = response.body().orEmpty()
    else error.value = "載入失敗 (HTTP ${response.code()})"
}
