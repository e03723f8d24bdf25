/*
 * Fetches one stream's chat history on the IO dispatcher, writes the messages into the caller's
 * state and always clears the loading flag afterwards.
 */
package com.veltetra.app.ui.live

import androidx.compose.runtime.MutableState
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.ServerChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Load chat history from server. */
internal suspend fun loadChatHistory(
    api: CantonApi,
    streamId: Int,
    messagesState: MutableState<List<ServerChatMessage>>,
    loading: MutableState<Boolean>
) {
    try {
        withContext(Dispatchers.IO) {
            val resp = api.chatHistory(streamId)
            if (resp.isSuccessful) {
                // A successful reply without a body leaves the existing messages unchanged.
                resp.body()?.let { messagesState.value = it.messages }
            }
        }
    } catch (_: Exception) { } finally {
        loading.value = false
    }
}
