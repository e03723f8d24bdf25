/*
 * Shows the current song from the shared player view model as a one-row strip with the title, the
 * artist and a play/pause button. A tap anywhere on the strip goes to onClick. The button calls
 * togglePlayPause on the view model directly.
 */
package com.veltetra.app.ui.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veltetra.app.ui.nav.LocalPlayerViewModel

/** Now-playing strip above the bottom bar; a tap opens the full player. Hidden while no song is set. */
@Composable
fun MiniPlayer(onClick: () -> Unit) {
    // The view model comes from a composition local, so this strip and any other reader of
    // LocalPlayerViewModel share one player.
    val vm = LocalPlayerViewModel.current
    // Each new player state recomposes the strip.
    val st by vm.state.collectAsState()
    // A song id of 0 means nothing is loaded; returning here emits nothing, so the strip takes no
    // space.
    if (st.currentSongId == 0) return
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(Modifier.padding(horizontal = 12.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.MusicNote, null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(10.dp))
            // The weight gives the text column the width left over, which keeps the button at the
            // end of the row.
            Column(Modifier.weight(1f)) {
                // Long titles stay on one line and end in an ellipsis, which keeps the strip at a
                // fixed height.
                Text(st.currentTitle, color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp,
                    fontFamily = FontFamily.Serif, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(st.currentArtist, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The button handles its own click, so tapping it does not also open the full player.
            IconButton(onClick = { vm.togglePlayPause() }) {
                // Shows pause while playing and play while paused.
                Icon(if (st.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, null,
                    tint = MaterialTheme.colorScheme.onBackground)
            }
        }
    }
}
