/*
 * Sends a ping action for a stream and stores any non-null viewer count from the reply in state.
 */
package com.veltetra.app.ui.live

import androidx.compose.runtime.MutableState
import com.veltetra.app.data.api.CantonApi

internal suspend fun pingViewers(api: CantonApi, streamId: Int, viewers: MutableState<Int>) {
    val response = api.liveViewers(
        streamId,
        mapOf("action" to "ping")
    ).body()
    response?.viewers?.let { viewers.value = it }
}
