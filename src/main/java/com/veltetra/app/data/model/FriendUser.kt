/*
 * Carries a user's profile, favorites and friendship status, with a default for every field, so a
 * partial record still builds.
 */
package com.veltetra.app.data.model

/**
 * is_friend defaults to false, and nickname is the only field that may be null.
 */
data class FriendUser(
    val id: Int = 0,
    val username: String = "",
    val display_name: String = "",
    val avatar: String = "",
    val location: String = "",
    val favorite_role: String = "",
    val favorite_singer: String = "",
    val bio: String = "",
    val is_friend: Boolean = false,
    val nickname: String? = null,
)
