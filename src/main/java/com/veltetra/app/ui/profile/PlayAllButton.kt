/*
 * Renders a text button that queues the given history songs as a playlist and opens the player
 * screen.
 */
package com.veltetra.app.ui.profile

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.player.PlayerViewModel
import com.veltetra.app.ui.theme.BrandGoldSoft

@Composable
internal fun LazyItemScope.PlayAllButton(
    playerVm: PlayerViewModel,
    historySongs: List<Song>,
    onNavigate: (String) -> Unit,
) {
    // Playback starts at index 0, the first history song. The queue is set before navigation, so
    // the player screen opens with it already loaded.
    TextButton(onClick = {
        playerVm.playPlaylist(historySongs, 0)
        onNavigate("player")
    }, modifier = Modifier.padding(horizontal = 8.dp)) {
        Text("全部播放 ›", color = BrandGoldSoft, fontSize = 11.sp)
    }
}
