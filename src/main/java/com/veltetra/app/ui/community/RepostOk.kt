/*
 * Reposts with a comment and returns true only when the HTTP call succeeds and the body reports
 * success, so a missing body counts as failure.
 */
package com.veltetra.app.ui.community

import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.Post

internal suspend fun repostOk(post: Post, comment: String): Boolean {
    val res = NetworkModule.api.repostPost(post.id, mapOf("comment" to comment))
    return res.isSuccessful && res.body()?.success == true
}
