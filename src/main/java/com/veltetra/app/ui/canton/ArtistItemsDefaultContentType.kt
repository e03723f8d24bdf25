package com.veltetra.app.ui.canton

/**
 * Yields no value for any item.
 */
internal object ArtistItemsDefaultContentType: (Any?) -> Void? {
    /**
     * Always null; Nothing? is a subtype of Void?, so this override type-checks.
     */
    override fun invoke(item: Any?): Nothing? = null
}
