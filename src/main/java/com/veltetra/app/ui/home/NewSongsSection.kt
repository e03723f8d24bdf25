/*
 * Shows a titled, horizontally scrolling row of new songs inside a lazy list item. The title opens
 * the "canton" route and each card opens its song's page. The key, the content type and each card
 * all index the same newSongs list, so they match the row's count.
 */
package com.veltetra.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.veltetra.app.data.model.Song

/**
 * NewSongsSection 負責呈現此區塊的視覺內容與互動入口。
 */
@Composable
internal fun LazyItemScope.NewSongsSection(
    navController: NavController,
    newSongs: List<Song>
) {
    SectionTitle("🆕 最新上架", "新曲上架 先聽為快") { navController.navigate("canton") }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Each key is "new" plus the song id, so id 7 gives "new7". Keys must be unique within the
        // row, so the list must not hold duplicate ids.
        items(
            count = newSongs.size,
            key = NewSongKey({ "new${it.id}" }, newSongs),
            contentType = NewSongContentType(NewSongNoContentType, newSongs),
            itemContent = { index ->
                NewSongItem(newSongs, navController, index)
            }
        )
    }
}
