/*
 * Holds a query, its answer text, an optional AIReply and a list of reference strings.
 */
package com.veltetra.app.data.model

data class AISearchResult(
    val query: String = "",
    val answer: String = "",
    val reply: AIReply? = null,
    val references: List<String> = emptyList()
)
