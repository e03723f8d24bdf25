/*
 * Carries one user's profile summary, points and level for follow suggestions.
 */
package com.veltetra.app.data.model

/**
 * Only nickname and badges are nullable; every other field falls back to zero, an empty string or
 * a fixed level label.
 */
data class FollowUser(
    val id: Int = 0,
    val username: String = "",
    val display_name: String = "",
    val avatar: String = "",
    val level: String = "新手",
    val bio: String = "",
    val points: Int = 0,
    val nickname: String? = null,
    val badges: List<String>? = null,
)
