package com.veltetra.app.ui.ai

/**
 * One question and its answer (loading until it comes). As one bubble of ChatItemRow, isUser picks
 * whether question or answer is shown.
 */
internal data class ChatItem(val question: String, val answer: String, val loading: Boolean = false, val isUser: Boolean = false)
