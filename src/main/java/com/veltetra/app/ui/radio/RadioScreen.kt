/*
 * Loads the song library once, sorts it into themed radio channels and lists each non-empty
 * channel as a tappable gradient row, followed by a footer. The effect fills `songsState` and
 * `loadingState` through `loadSongs`. The new song list then recomputes the channel grouping, and
 * the finished flag swaps the spinner for the list. Each row sends its songs to the shared
 * `PlayerViewModel` through `playRadio`. It also compares the player's queue with its own songs to
 * show whether that channel is on air.
 */
package com.veltetra.app.ui.radio

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.common.CenterLoading
import com.veltetra.app.ui.nav.LocalPlayerViewModel
import com.veltetra.app.ui.player.PlayerUiState
import com.veltetra.app.ui.player.PlayerViewModel
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed

@Composable
fun RadioScreen(navController: NavController) {
    // The raw `MutableState` holders are kept so they can be passed to `loadSongs`, which writes
    // them; the delegated reads below make this composable recompose when they change.
    val songsState = remember { mutableStateOf<List<Song>>(emptyList()) }
    val loadingState = remember { mutableStateOf(true) }
    val songs by songsState
    val loading by loadingState
    val vm = LocalPlayerViewModel.current
    // Collecting the player state here recomposes the rows whenever playback changes, so the
    // on-air label follows play and pause.
    val player by vm.state.collectAsState()

    LaunchedEffect(Unit) {
        // Runs once while the screen stays in composition. On failure the list keeps what it had;
        // loading ends either way.
        loadSongs(songsState, loadingState)
    }

    // 及時更新頻道分組，避免過時數據
    val channels = remember(songs) {
        // Artist rules use `contains`, so credits naming several performers still match, while
        // category rules need an exact match; a song can land in several channels, e.g. a 任劍輝 song
        // filed under 折子戲 appears in both the first and second channel.
        val trad    = songs.filter { it.artist.contains("任劍輝") || it.artist.contains("白雪仙") }
        val folk    = songs.filter { it.category == "折子戲" }
        val classic = songs.filter { it.category == "經典粵曲" }
        val opera   = songs.filter { it.category == "粵曲小調" || it.category == "時代曲" }
        val southern= songs.filter { it.category == "南音" }
        val stars   = songs.filter {
            it.artist.contains("新馬師曾") || it.artist.contains("紅線女") ||
            it.artist.contains("芳艷芬") || it.artist.contains("林家聲")
        }
        // List order is display order; the final filter drops channels with no songs, so an empty
        // library shows only the footer.
        listOf(
            RadioChannel("任白經典頻道", "🎭", "任劍輝、白雪仙不朽名作",
                trad, listOf(BrandRed, Color(0xFF5A0E1E))),
            RadioChannel("折子戲頻道", "🎬", "經典選段 一折一世界",
                folk, listOf(Color(0xFF8E0E22), Color(0xFF2A0A12))),
            RadioChannel("經典粵曲頻道", "🎼", "傳世名曲 百聽不厭",
                classic, listOf(BrandGold.copy(alpha=0.85f), Color(0xFF7A5F13))),
            RadioChannel("小調時代頻道", "🎵", "廣東音樂 × 時代金曲",
                opera, listOf(Color(0xFF2FA98C), Color(0xFF0E4A3C))),
            RadioChannel("南音古韻頻道", "🕯", "嶺南說唱 蒼涼婉轉",
                southern, listOf(Color(0xFF6B4E9B), Color(0xFF241436))),
            RadioChannel("名伶精選頻道", "⭐", "新馬師曾、紅線女、芳艷芬…",
                stars, listOf(Color(0xFFB0642A), Color(0xFF3E2410))),
        ).filter { it.songs.isNotEmpty() }
    }

    Scaffold(
        topBar = { RadioScreenTopBar() },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // `loading` starts true, so the spinner shows until `loadSongs` returns, even when no
            // channels result.
            if (loading) {
                CenterLoading()
            } else {
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    for (channel in channels) {
                        // Channel names are distinct literals, which keeps the keys unique as
                        // `LazyColumn` requires.
                        item(key = channel.name) {
                            RadioChannelRow(channel, vm, navController, player)
                        }
                    }
                    item { RadioScreenFooter() }
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RadioScreenTopBar() {
    TopAppBar(title = { Text("粵曲電台", fontFamily = FontFamily.Serif) })
}

/**
 * One channel: its colours, icon, name, description and song count. A tap plays the channel's
 * songs as the queue; the channel whose songs are the player's queue shows as playing.
 */
@Composable
private fun RadioChannelRow(channel: RadioChannel, vm: PlayerViewModel, nav: NavController, player: PlayerUiState) {
    // A channel counts as on air only when a song is current (a nonzero id) and the queue equals
    // this channel's list element by element in the same order; two channels with identical song
    // lists would both show as on air.
    val onAir = player.currentSongId != 0 && vm.queue() == channel.songs
    // Clipping comes before the background so the gradient takes the rounded corners, and
    // `clickable` comes before the padding so the whole card, padding included, is the tap target.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Brush.linearGradient(channel.colors))
            .clickable { vm.playRadio(channel.songs) }.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(channel.icon, fontSize = 30.sp)
        Spacer(Modifier.width(12.dp))
        // The weight gives the text column all leftover width, pushing the status label to the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text(channel.name, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            Text(channel.desc, color = Color.White.copy(alpha = 0.8f), fontSize = 12.sp)
            Text("${channel.songs.size} 首", color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp)
        }
        // On air and playing shows the playing label; on air but not playing shows paused; any
        // other channel shows a bare play arrow.
        Text(if (onAir && player.isPlaying) "▶ 播放中" else if (onAir) "⏸ 已暫停" else "▶", color = BrandGold, fontSize = 13.sp)
    }
}

@Composable
private fun RadioScreenFooter() {
    Text("頻道按曲庫自動編排，新歌收錄後自動加入", color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp, modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp))
}
