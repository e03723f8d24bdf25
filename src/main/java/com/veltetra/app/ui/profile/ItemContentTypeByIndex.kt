/*
 * Maps a list index to the content type of the item at that index.
 */
package com.veltetra.app.ui.profile

class ItemContentTypeByIndex<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
