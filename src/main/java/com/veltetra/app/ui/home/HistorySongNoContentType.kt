/*
 * Returns null for every song, so all row items share one content type.
 */
package com.veltetra.app.ui.home

import com.veltetra.app.data.model.Song

internal object HistorySongNoContentType : (Song) -> Nothing? {
    override fun invoke(it: Song): Nothing? = null
}
