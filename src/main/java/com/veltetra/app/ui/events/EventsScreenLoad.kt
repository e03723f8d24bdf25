/*
 * Fetches the event list and stores its upcoming and past parts, or records the HTTP status as an
 * error. A successful reply with no body changes nothing, and loading is never touched.
 */
package com.veltetra.app.ui.events

import androidx.compose.runtime.MutableState

import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.EventModel

internal suspend fun eventsScreenLoad(
    upcoming: MutableState<List<EventModel>>,
    past: MutableState<List<EventModel>>,
    error: MutableState<String?>,
) {
    val resp = NetworkModule.api.eventsList()
    if (resp.isSuccessful) resp.body()?.let {
        upcoming.value = it.upcoming
        past.value = it.past
    } else error.value = "載入失敗 (HTTP ${resp.code()})"
}
