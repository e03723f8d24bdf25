package com.veltetra.app.ui.community

/**
 * Returning null for every item means no explicit key, so items are keyed by position.
 */
internal object PostItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
