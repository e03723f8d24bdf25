/*
 * Carries a media upload's outcome: a success flag, the resulting URL, a post type and an optional
 * error.
 */
package com.veltetra.app.data.model

data class UploadMediaResponse(
    val success: Boolean = false,
    val url: String = "",
    val post_type: String = "image",
    val error: String? = null
)
