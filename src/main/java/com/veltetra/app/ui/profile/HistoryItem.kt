/*
 * Renders one listening-history row: a cover, then the song title above an artist and category
 * line. Tapping anywhere on the row navigates to that song's route. The modifier order matters:
 * clip comes first, then clickable, then padding, so the tap target and ripple cover the padded
 * area and stay inside the 10dp rounded corners.
 */
package com.veltetra.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.common.SongCoverPlaceholder
import com.veltetra.app.ui.nav.Routes

@Composable
private fun LazyItemScope.HistoryItem(index: Int, song: Song, navController: NavController) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable { navController.navigate(Routes.song(song.id)) }
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SongCoverPlaceholder(
            title = song.title,
            size = 46,
            imageUrl = song.cover_image,
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives this column all the width left after the cover and the 12dp gap, so a
        // long title is cut short rather than widening the row.
        Column(modifier = Modifier.weight(1f)) {
            // The title is limited to one line and ends with an ellipsis when it does not fit.
            Text(
                song.title,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp,
                fontFamily = FontFamily.Serif,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Artist and category are joined by a middle dot. This line is also limited to one
            // line, but no overflow is set, so the default clipping applies instead of an
            // ellipsis.
            Text(
                "${song.artist} · ${song.category}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                maxLines = 1,
            )
        }
    }
}
