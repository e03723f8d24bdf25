/*
 * Holds the outcome of creating a post: a success flag, post_id defaulting to zero and optional
 * error text.
 */
package com.veltetra.app.data.model

data class CreatePostResponse(
    val success: Boolean = false,
    val post_id: Int = 0,
    val error: String? = null
)
