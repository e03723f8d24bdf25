package com.veltetra.app.ui.profile

/**
 * Same bounds rule as ItemKeyAt; the lambda may return null.
 */
private fun <T> ItemContentTypeAt(contentType: (T) -> Any?, items: List<T>, index: Int): Any? =
    contentType(items[index])
