/*
 * Re-fetches a stream's chat history on the IO dispatcher and, when the message count differs,
 * replaces the list state and animates to the newest item, ignoring failures.
 */
package com.veltetra.app.ui.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.ServerChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Refresh chat history and scroll to the latest message when the count changed. */
internal suspend fun refreshChatHistory(
    api: CantonApi,
    streamId: Int,
    messagesState: MutableState<List<ServerChatMessage>>,
    listState: LazyListState
) {
    try {
        withContext(Dispatchers.IO) {
            val resp = api.chatHistory(streamId)
            if (resp.isSuccessful) {
                resp.body()?.let { d ->
                    if (d.messages.size != messagesState.value.size) {
                        messagesState.value = d.messages
                        // The last message sits at index size - 1, so with 3 messages it scrolls
                        // to index 2.
                        listState.animateScrollToItem(d.messages.size - 1)
                    }
                }
            }
        }
    } catch (_: Exception) { }
}
