package com.veltetra.app.ui.discover

/**
 * Always returns null, whatever item is given.
 */
fun ArtistSongNullKey(item: Any?): Nothing? = null
