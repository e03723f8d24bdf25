/*
 * Maps a row index to a content type by applying the given function to items[index].
 */
package com.veltetra.app.ui.home

import com.veltetra.app.data.model.Song

internal class HistorySongContentType(
    private val contentType: (Song) -> Any?,
    private val items: List<Song>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
