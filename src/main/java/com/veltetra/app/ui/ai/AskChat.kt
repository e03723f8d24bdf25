/*
 * Queries aiSearch with q, returning non-blank reply text, then a non-blank answer, else a fixed
 * notice on failure or blank results.
 */
package com.veltetra.app.ui.ai

import com.veltetra.app.data.api.CantonApi

suspend fun askChat(
    api: CantonApi,
    q: String,
): String {
    val r = api.aiSearch(mapOf("q" to q))
    val body = r.body()
    return when {
        r.isSuccessful && body?.reply?.text?.isNotBlank() == true -> body.reply.text
        r.isSuccessful && !body?.answer.isNullOrBlank() -> body?.answer!!
        else -> "AI 老師暫時無回應，請稍後再試"
    }
}
