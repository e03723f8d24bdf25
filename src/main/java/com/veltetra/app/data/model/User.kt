/*
 * Describes a user's account, profile and subscription, and every property has a default, so an
 * instance can be built with no arguments.
 */
package com.veltetra.app.data.model

data class User(
    val id: Int = 0,
    val username: String = "",
    val email: String = "",
    val display_name: String = "",
    val avatar: String = "",
    val role: String = "member",
    val identity: String = "",
    val bio: String = "",
    val location: String = "",
    val phone: String = "",
    val wechat_id: String = "",
    val is_verified: Boolean = false,
    val points: Int = 0,
    val level: String = "新手",
    val font_size: String = "normal",
    val subscription_plan: String = "free",
    val subscription_tier: String = "",
    val subscription_expires: String = "",
    val favorite_role: String = "",
    val favorite_singer: String = ""
)
