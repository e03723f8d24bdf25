package com.veltetra.app.data.model

/**
 * AI 回應。
 *
 * kind 預設為 "template"，songs 預設為空。
 */
data class AIReply(
    val kind: String = "template",
    val text: String = "",
    val songs: List<com.veltetra.app.data.model.Song> = emptyList()
)
