/*
 * Carries a level name, its points, the next level and progress toward it.
 */
package com.veltetra.app.data.model

data class LevelInfo(
    val level: String = "新手",
    val points: Int = 0,
    val next_level: String = "",
    val points_to_next: Int = 0,
    val progress: Float = 0f
)
