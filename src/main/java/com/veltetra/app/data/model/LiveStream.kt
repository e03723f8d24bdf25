package com.veltetra.app.data.model

/**
 * Snake-case names match the payload keys; every missing field falls back to zero or an empty
 * string, never null.
 */
data class LiveStream(
    val id: Int = 0,
    val title: String = "",
    val stream_type: String = "",
    val streamer_id: Int = 0,
    val streamer_name: String = "",
    val cover_image: String = "",
    val start_time: String = "",
    val viewers: Int = 0,
    val likes: Int = 0,
    val hls_url: String = "",
    /** Ticket price (NT$) set when the room was created; 0 is free. */
    val price: Double = 0.0,
)
