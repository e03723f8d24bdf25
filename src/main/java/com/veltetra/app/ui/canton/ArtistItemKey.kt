package com.veltetra.app.ui.canton

// Maps a list index to the key of the item at that index.
internal fun ArtistItemKey(key: (Any?) -> Any, items: List<Any?>): (Any?) -> Any = { index -> key(items[(index as Number).toInt()]) }
