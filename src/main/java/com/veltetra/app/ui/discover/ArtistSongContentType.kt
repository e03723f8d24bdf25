/*
 * Adapts a per-item content-type lambda into an index-based one by reading items[it].
 */
package com.veltetra.app.ui.discover

fun <T> ArtistSongContentType(contentType: (T) -> Any?, items: List<T>) = fun(it: Int): Any? = contentType(items[it])
