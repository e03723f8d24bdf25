/*
 * Turns a per-song key function into a lookup by list index.
 */
package com.veltetra.app.ui.karaoke

import com.veltetra.app.data.model.Song

class ItemKeyLookup(
    private val key: (Song) -> Any?,
    private val items: List<Song>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
