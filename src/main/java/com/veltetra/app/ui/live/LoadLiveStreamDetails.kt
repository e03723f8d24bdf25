/*
 * Finds one stream in the full live list on the IO dispatcher and copies its HLS URL, viewer count
 * and ownership into the given states, swallowing any exception.
 */
package com.veltetra.app.ui.live

import androidx.compose.runtime.MutableState
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.api.SessionManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Load live stream details (HLS URL, viewers, owner). */
internal suspend fun loadLiveStreamDetails(
    api: CantonApi,
    streamId: Int,
    hlsUrl: MutableState<String>,
    viewers: MutableState<Int>,
    isOwner: MutableState<Boolean>
) {
    try {
        withContext(Dispatchers.IO) {
            val resp = api.liveList()
            if (resp.isSuccessful) {
                // Matches the stream by id; when none matches, all three states keep their
                // previous values.
                resp.body()?.live?.firstOrNull { it.id == streamId }?.let { s ->
                    hlsUrl.value = s.hls_url
                    viewers.value = s.viewers
                    // Ownership is true only when the stream's streamer id equals the session's
                    // user id.
                    isOwner.value = s.streamer_id == SessionManager.userId
                }
            }
        }
    } catch (_: Exception) { }
}
