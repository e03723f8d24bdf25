/*
 * One comment on a post, with author id and avatar.
 */
package com.veltetra.app.data.model

data class PostComment(
    val id: Int = 0,
    val author: String = "",
    val author_id: Int = 0,
    val avatar: String = "",
    val content: String = "",
    val created_at: String = ""
)
