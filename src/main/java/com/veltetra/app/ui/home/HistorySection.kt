/*
 * Shows a titled, horizontally scrolling row of recently played songs inside a lazy list item. The
 * title opens the history route and each card opens its song's page. The key, the content type and
 * each card all index the same historySongs list, so they stay in step with the row's count.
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
 * HistorySection 負責呈現此區塊的視覺內容與互動入口。
 */
@Composable
internal fun LazyItemScope.HistorySection(
    navController: NavController,
    historySongs: List<Song>
) {
    SectionTitle("🕰 最近播放", "繼續聽返") { navController.navigate("history") }
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Each key is "his" plus the song id, so id 42 gives "his42". Keys must be unique within
        // the row, so the list must not hold duplicate ids.
        items(
            count = historySongs.size,
            key = HistorySongKey({ "his${it.id}" }, historySongs),
            contentType = HistorySongContentType(HistorySongNoContentType, historySongs),
            itemContent = { index ->
                HistorySongItem(historySongs, navController, index)
            }
        )
    }
}
