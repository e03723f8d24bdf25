/*
 * Holds one chat message with its sender fields, content and time, and is_self defaults to false.
 */
package com.veltetra.app.data.model

data class ChatMessage(
    val id: Int = 0,
    val user_id: Int = 0,
    val username: String = "",
    val avatar: String = "",
    val content: String = "",
    val created_at: String = "",
    val is_self: Boolean = false
)
