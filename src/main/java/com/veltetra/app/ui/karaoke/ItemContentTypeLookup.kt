/*
 * Adapts a per-song content-type function into a lookup by list index over a fixed song list.
 */
package com.veltetra.app.ui.karaoke

import com.veltetra.app.data.model.Song

class ItemContentTypeLookup(
    private val contentType: (Song) -> Any?,
    private val items: List<Song>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
