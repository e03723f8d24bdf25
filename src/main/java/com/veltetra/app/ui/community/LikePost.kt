/*
 * Likes a post by its id through the shared API client and returns the raw Retrofit response
 * without checking it.
 */
package com.veltetra.app.ui.community

import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.Post
import com.veltetra.app.data.model.SimpleResponse
import retrofit2.Response

internal suspend fun likePost(post: Post): Response<SimpleResponse> {
    return NetworkModule.api.likePost(post.id)
}
