package com.veltetra.app.ui.ai

/**
 * One bubble; isUser picks whether query or answer is shown.
 */
internal data class ChatItem(val query: String, val answer: String, val isUser: Boolean)
