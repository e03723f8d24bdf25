package com.veltetra.app.ui.profile

/**
 * Gives every item the same null content type, so any item's layout can be reused for another.
 */
private fun NullContentType(item: Any?) = null
