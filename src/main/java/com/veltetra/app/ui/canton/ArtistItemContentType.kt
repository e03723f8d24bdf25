package com.veltetra.app.ui.canton

// Maps a list index to the content type of the item at that index.
internal fun ArtistItemContentType(contentType: (Any?) -> Any?, items: List<Any?>): (Any?) -> Any? = { index -> contentType(items[(index as Number).toInt()]) }
