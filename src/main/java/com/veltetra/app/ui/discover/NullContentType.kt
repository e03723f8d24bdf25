package com.veltetra.app.ui.discover

/** Null contentType for items that declare none. */
internal object NullContentType : Function1<Any?, Nothing?> {
    /**
     * This always returns null, so every item falls into one shared content type.
     */
    override operator fun invoke(item: Any?): Nothing? = null
}
