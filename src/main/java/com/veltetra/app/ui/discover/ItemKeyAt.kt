package com.veltetra.app.ui.discover

/** Maps an index to the key of the item at that index. */
internal class ItemKeyAt(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(i: Int): Any? {
        // An index outside the list throws IndexOutOfBoundsException; the caller must pass an
        // index below items.size.
        return key(items[i])
    }
}
