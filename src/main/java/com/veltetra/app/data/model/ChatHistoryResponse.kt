/*
 * Wraps a list of ServerChatMessage entries, which is empty when none is given.
 */
package com.veltetra.app.data.model

data class ChatHistoryResponse(
    val messages: List<ServerChatMessage> = emptyList()
)
