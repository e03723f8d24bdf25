/*
 * Renders a discover-feed block made of a serif heading and a horizontally scrolling row with one
 * ArtistCard per entry in CantonContent.artists. The NavController given to the constructor is
 * passed to every card, and the row is rebuilt from the shared content list on each composition.
 */
package com.veltetra.app.ui.discover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.veltetra.app.data.content.CantonContent

/**
 * "Notable artists" row (独立 item).
 *   - serif title "🎭 名伶資料庫"
 *   - horizontal LazyRow 走 [items] block
 */
internal class ArtistsRowItem(
    private val navController: NavController,
) {
    /**
     * Emits the heading first and the row second, and the caller's layout decides how the two are
     * arranged.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            text = "\uD83C\uDFAD \u540D\u4F36\u8CC7\u6599\u5EAB",
            modifier = Modifier.padding(start = 16.dp, top = 20.dp, bottom = 8.dp),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
        )
        // contentPadding insets the first and last card by 16dp so they line up with the heading's
        // 16dp start padding, while spacedBy puts 10dp only between cards.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keys are artist names, so each name in CantonContent.artists must be distinct,
            // because Compose rejects duplicate keys within one lazy list.
            items(CantonContent.artists, key = { it.name }) { artist ->
                ArtistCard(artist, navController)
            }
        }
    }
}
