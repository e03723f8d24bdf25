/*
 * Registers for or cancels the given event through the API and shows a toast with the reply's
 * message. A failed response also sets the upgrade flag when its status or message matches.
 */
package com.veltetra.app.ui.events

import androidx.compose.runtime.MutableState

import com.google.gson.Gson
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.EventActionResponse
import com.veltetra.app.data.model.EventModel

import kotlin.jvm.internal.Ref

internal suspend fun eventsScreenAction(
    cancel: Boolean,
    ev: EventModel,
    upgrade: Ref.BooleanRef,
    toast: MutableState<String?>,
) {
    val resp = if (cancel) NetworkModule.api.cancelEvent(ev.id)
                        else NetworkModule.api.registerEvent(ev.id)
    // An error status carries its reply in the error body.
    val body = resp.body() ?: resp.errorBody()?.let { runCatching { Gson().fromJson(it.charStream(), EventActionResponse::class.java) }.getOrNull() }
    // The message is taken from message, then error, then a fixed text that depends on success, so
    // msg is never null.
    val msg = body?.message ?: body?.error ?: if (resp.isSuccessful) "完成" else "操作失敗"
    if (!resp.isSuccessful) {
        // Only failed responses can set the flag, and nothing here clears it, so any reset is left
        // to the caller.
        if (resp.code() == 402 || resp.code() == 403) upgrade.element = true
        else if (msg.contains("額度") || msg.contains("升级") || msg.contains("升級")) upgrade.element = true
    }
    toast.value = msg
}
