/*
 * Maps a row index to a stable item key by applying the key function to items[index].
 */
package com.veltetra.app.ui.home

import com.veltetra.app.data.model.Song

internal class HistorySongKey(
    private val key: (Song) -> Any,
    private val items: List<Song>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
