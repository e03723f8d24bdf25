package com.veltetra.app.ui.community

/**
 * Returning null for every item gives no content type, so all items share one.
 */
internal object PostItemsNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
