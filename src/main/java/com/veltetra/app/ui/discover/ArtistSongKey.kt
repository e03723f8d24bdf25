/*
 * Turns a per-item key lambda into an index-based key by reading items[it].
 */
package com.veltetra.app.ui.discover

fun <T> ArtistSongKey(key: (T) -> Any, items: List<T>) = fun(it: Int): Any = key(items[it])
