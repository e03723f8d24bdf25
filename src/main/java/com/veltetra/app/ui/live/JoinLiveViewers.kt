/*
 * Sends a "join" action for the given stream to the live viewers endpoint and returns the raw
 * response unchecked.
 */
package com.veltetra.app.ui.live

import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.SimpleResponse
import retrofit2.Response

/** Join live viewers. */
internal suspend fun joinLiveViewers(api: CantonApi, streamId: Int): Response<SimpleResponse> {
    return api.liveViewers(streamId, mapOf("action" to "join"))
}
