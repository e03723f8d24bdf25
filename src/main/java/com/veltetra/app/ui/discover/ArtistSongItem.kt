/*
 * Builds the row renderer for a lazy list of song-title strings and links each title to a local
 * Song when one matches. For each index it takes the query, searches songs for a match, and makes
 * the row clickable and highlighted only when a match exists. Tapping a matched row navigates to
 * that song's route.
 */
package com.veltetra.app.ui.discover

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.nav.Routes
import com.veltetra.app.ui.theme.BrandGold

/**
 * Returns a LazyItemScope lambda that takes an index, which must lie within items. find keeps the
 * first match in songs order, and contains is case-sensitive: the query "Moon River" matches a
 * song titled "Moon", but "moon" does not.
 */
fun ArtistSongItem(items: List<String>, songs: List<Song>, navController: NavController): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val query = items[index]
    // A local song matches when either title contains the other
    val matchedLocal = songs.find { song ->
        song.title.contains(query) || query.contains(song.title)
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = matchedLocal != null) {
                // Clicks are already disabled when nothing matches, so this check only supplies
                // the non-null id.
                if (matchedLocal != null) navController.navigate(Routes.song(matchedLocal.id))
            }
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("🎵", fontSize = 14.sp)
        Spacer(Modifier.width(10.dp))
        // weight(1f) makes the title fill the remaining width, which pushes the badge to the row's
        // end.
        Text(
            text = query,
            modifier = Modifier.weight(1f),
            color = if (matchedLocal != null) MaterialTheme.colorScheme.onBackground
                    else MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
            fontFamily = FontFamily.Serif
        )
        // The badge marks only matched rows; unmatched titles are also shown in the muted colour.
        if (matchedLocal != null) {
            Text("可播放", color = BrandGold, fontSize = 10.sp)
        }
    }
}
