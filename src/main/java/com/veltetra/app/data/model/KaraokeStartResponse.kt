/*
 * Reports a karaoke start attempt: success, remaining and limit counts, and an optional error.
 */
package com.veltetra.app.data.model

data class KaraokeStartResponse(
    val success: Boolean = false,
    val remaining: Int = 0,
    val error: String? = null,
    val limit: Int = 0,
    val has_karaoke: Boolean = true
)
