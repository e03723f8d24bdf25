/*
 * Holds a ranking list for one period, defaulting to "all" with no entries.
 */
package com.veltetra.app.data.model

data class KaraokeRankingResponse(
    val period: String = "all",
    val count: Int = 0,
    val ranking: List<KaraokeRankEntry> = emptyList()
)
