/*
 * Wraps a scoring reply; every field has a default, so missing values read as false or null.
 */
package com.veltetra.app.data.model

data class AIScoreResponse(
    val success: Boolean = false,
    val saved: Boolean = false,
    val rank: RankInfo? = null,
    val score: AIScoreResult? = null,
    val error: String? = null
)
