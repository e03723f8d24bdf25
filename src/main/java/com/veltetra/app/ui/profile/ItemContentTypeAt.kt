package com.veltetra.app.ui.profile

/**
 * Same bounds rule as itemKeyAt; the lambda may return null.
 */
private fun <T> itemContentTypeAt(contentType: (T) -> Any?, items: List<T>, index: Int): Any? =
    contentType(items[index])
