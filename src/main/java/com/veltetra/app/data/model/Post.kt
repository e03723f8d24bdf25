/*
 * Models a post with counters, optional media and a possible nested post.
 */
package com.veltetra.app.data.model

data class Post(
    val id: Int = 0,
    val title: String = "",
    val content: String = "",
    val author: String = "",
    val post_type: String = "text",
    val media_url: String = "",
    val circle: String = "",
    val likes: Int = 0,
    val comments: Int = 0,
    val reposts: Int = 0,
    val original_post_id: Int? = null,
    val original: Post? = null,
    val created_at: String = ""
)
