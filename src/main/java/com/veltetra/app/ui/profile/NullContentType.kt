package com.veltetra.app.ui.profile

/**
 * Every item gets the same null content type.
 */
object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
