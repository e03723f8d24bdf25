package com.veltetra.app.data.model

/** 服务器聊天消息 */
data class ServerChatMessage(
    val id: Int = 0,
    val user: String = "",
    val content: String = "",
    val time: String = "",
)
