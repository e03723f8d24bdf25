/*
 * Sends a leave action for a stream, swallowing any exception the call raises.
 */
package com.veltetra.app.ui.live

import com.veltetra.app.data.api.CantonApi

internal suspend fun leaveViewers(api: CantonApi, streamId: Int) {
    try {
        api.liveViewers(
            streamId,
            mapOf("action" to "leave")
        )
    } catch (_: Exception) {
    }
}
