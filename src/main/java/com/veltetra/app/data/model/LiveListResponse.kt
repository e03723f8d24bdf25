/*
 * Wraps a list of live streams with a count, both empty by default.
 */
package com.veltetra.app.data.model

data class LiveListResponse(
    val live: List<LiveStream> = emptyList(),
    val count: Int = 0
)
