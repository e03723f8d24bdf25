/*
 * Turns an index into the key of the item at that position.
 */
package com.veltetra.app.ui.profile

class ItemKeyByIndex<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
