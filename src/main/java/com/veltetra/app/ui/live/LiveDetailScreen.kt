package com.veltetra.app.ui.live

import androidx.compose.runtime.MutableState
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.ServerChatMessage

private suspend fun sendChatAndReload(
    api: CantonApi,
    streamId: Int,
    txt: String,
    messagesState: MutableState<List<ServerChatMessage>>
) {
    api.sendChat(streamId, mapOf("content" to txt))
    // Refetching replaces the whole list with the server's copy.
    val response = api.chatHistory(streamId)
    if (response.isSuccessful) {
        // A failed reply or null body leaves the shown messages unchanged.
        response.body()?.let { messagesState.value = it.messages }
    }
}
