/*
 * Carries a repost outcome; error stays null unless one is supplied.
 */
package com.veltetra.app.data.model

data class RepostResponse(
    val success: Boolean = false,
    val repost_id: Int = 0,
    val reposts: Int = 0,
    val error: String? = null,
)
