/*
 * Integer scores per aspect plus a total, a duration and keyed tips, all defaulting to zero or
 * empty.
 */
package com.veltetra.app.data.model

data class AIScoreResult(
    val pitch: Int = 0,
    val rhythm: Int = 0,
    val emotion: Int = 0,
    val diction: Int = 0,
    val total: Int = 0,
    val duration: Float = 0f,
    val tips: Map<String, String> = emptyMap()
)
