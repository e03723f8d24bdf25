/*
 * A content-type lambda that ignores its item and always returns null.
 */
package com.veltetra.app.ui.discover

fun ArtistSongNullContentType(item: Any?): Nothing? = null
