/*
 * Describes a stream start: success flag, stream id and key, RTMP and HLS URLs, title and optional
 * error.
 */
package com.veltetra.app.data.model

data class LiveV4StartResponse(
    val success: Boolean = false,
    val stream_id: Int = 0,
    val stream_key: String = "",
    val rtmp_url: String = "",
    val hls_url: String = "",
    val title: String = "",
    val error: String? = null
)
