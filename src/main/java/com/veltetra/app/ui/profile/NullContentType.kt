/*
 * Content-type function that returns null for any item it receives.
 */
package com.veltetra.app.ui.profile

object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

private fun NullContentType(item: Any?) = null
