package com.veltetra.app.ui.discover

/** Maps an index to the content type of the item at that index. */
internal class ItemTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(i: Int): Any? {
        // Like ItemKeyAt, an index of items.size or more throws, and the lambda sees the raw
        // element, which may be null.
        return contentType(items[i])
    }
}
