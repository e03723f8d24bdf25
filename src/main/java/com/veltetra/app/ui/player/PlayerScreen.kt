/*
 * Builds the full-screen now-playing view from the player view model's state flow: the current
 * song is looked up in the repository cache, and each song change reloads its lyrics and favourite
 * flag. While playback runs, a frame-clock loop turns the vinyl disc. The top bar, the body and
 * three overlays (upgrade dialog, queue sheet and sleep-timer dialog) are switched by local state
 * flags. VinylDisc, SoundWave and PlayerTabChip are drawing pieces, and QueueSheetContent lists
 * the queue and jumps playback when a row is tapped.
 */
package com.veltetra.app.ui.player

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.withInfiniteAnimationFrameNanos
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.veltetra.app.data.api.ApiConstants
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.Song
import com.veltetra.app.data.repo.SongRepository
import com.veltetra.app.ui.common.UpgradePayDialog
import com.veltetra.app.ui.nav.LocalPlayerViewModel
import com.veltetra.app.ui.song.FavoriteIconContent
import com.veltetra.app.ui.song.toggleFavoriteSong
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Full player screen. State is read again each time the player's state flow emits. onBack only
 * navigates away, so the close button calls pause itself before calling it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerScreen(onBack: () -> Unit) {
    val player = LocalPlayerViewModel.current
    val st by player.state.collectAsState()
    // Cached by song id, so the list scan reruns only when the track changes. It is null when the
    // repository cache is empty or does not hold the id, and then the favourite button does
    // nothing.
    val song: Song? = remember(st.currentSongId) {
        SongRepository.peek()?.firstOrNull { it.id == st.currentSongId }
    }
    val ctx = LocalContext.current
    // Screen-local state: lyrics text, selected body tab ("disc" at first), sheet and dialog
    // visibility, and the pay-gate flag. The body changes these through its callbacks.
    var lyrics by remember { mutableStateOf("") }
    var tab by remember { mutableStateOf("disc") }
    var sheet by remember { mutableStateOf(false) }
    var sleepDlg by remember { mutableStateOf(false) }
    // Kept as a MutableState object, not a delegated var, because toggleFavoriteSong and
    // FavoriteIconContent both take the state itself and share it.
    val fav = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    var showPayGate by remember { mutableStateOf(false) }

    // Keyed on the song id, so a track change cancels any lyrics load still running for the
    // previous song and starts a new one.
    LaunchedEffect(st.currentSongId) {
        // Ids of zero or below mean no song is loaded, so nothing is fetched.
        if (st.currentSongId <= 0) return@LaunchedEffect
        // Cleared first so the previous song's lyrics are not shown while the new request is in
        // flight.
        lyrics = ""
        try {
            // A failed call, or a song without lyrics (404), leaves lyrics empty.
            val r = withContext(Dispatchers.IO) {
                NetworkModule.api.getLyrics(st.currentSongId)
            }
            // A successful response with a null body or null lyrics also ends as an empty string.
            if (r.isSuccessful) lyrics = r.body()?.lyrics ?: ""
        } catch (_: Exception) {}
        try {
            // The favourites are the device's favorite_ids, as on the song page.
            fav.value = PrefsManager.isFavorite(ctx, st.currentSongId)
        } catch (_: Exception) {}
    }

    var rot by remember { mutableStateOf(0f) }
    // Restarts whenever isPlaying flips. On pause the loop is cancelled, but rot is remembered, so
    // the disc stops at its current angle and later continues from it.
    LaunchedEffect(st.isPlaying) {
        if (!st.isPlaying) return@LaunchedEffect
        // The first frame time is only a baseline, so a pause of any length does not produce one
        // large jump in angle when playback resumes.
        // An endless animation: its frames wait on the infinite-animation policy (tests pause it).
        var last = withInfiniteAnimationFrameNanos { it }
        while (true) {
            val now = withInfiniteAnimationFrameNanos { it }
            // Turns 24 degrees per second of frame time. At 60 fps a frame is about 16,666,667 ns,
            // which gives 0.4 degrees. The modulo keeps the angle within 0 to 360.
            rot = (rot + (now - last) / 1_000_000_000f * 24f) % 360f
            last = now
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        // A blank title shows a dash so the bar never collapses to an empty line.
                        Text(st.currentTitle.ifBlank { "—" },
                            style = MaterialTheme.typography.titleSmall,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                            color = MaterialTheme.colorScheme.onSurface)
                        Text(st.currentArtist,
                            style = MaterialTheme.typography.bodySmall,
                            color = BrandGold.copy(alpha = 0.7f),
                            maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ExpandMore, null,
                            tint = MaterialTheme.colorScheme.onSurface)
                    }
                },
                actions = {
                    // The same favourite as the song page's heart.
                    IconButton(onClick = { song?.let { scope.launch { toggleFavoriteSong(ctx, it, fav, NetworkModule.api) } } }) {
                        // Shows the same fav state that the toggle updates, so the icon changes
                        // once toggleFavoriteSong writes it.
                        FavoriteIconContent(fav)
                    }
                    IconButton(onClick = { sleepDlg = true }) {
                        // Gold while a sleep timer is counting down (remaining seconds above
                        // zero), muted otherwise.
                        Icon(Icons.Default.Timer, null,
                            tint = if (st.sleepRemainSec > 0) BrandGold else MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    IconButton(onClick = { player.pause(); onBack() }) {
                        // Unlike the collapse arrow, this one pauses playback before leaving.
                        Icon(Icons.Default.Close, null,
                            tint = MaterialTheme.colorScheme.onSurface)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            // weight(1f) gives the body all the height the upgrade button below does not use.
            Box(Modifier.fillMaxWidth().weight(1f)) {
                // The body gets the tab, angle, lyrics and song to draw, and sends tab,
                // queue-sheet and upgrade changes back through the three setters.
                PlayerScreenBody(PaddingValues(), player, st, tab, rot, lyrics, song,
                    onSetViewMode = { tab = it }, onSetShowQueue = { sheet = it }, onSetShowUpgrade = { showPayGate = it })
            }
            // A second way to open the same pay dialog the body can open through onSetShowUpgrade.
            TextButton(onClick = { showPayGate = true }) {
                Text("升級完整版", color = BrandGold, style = MaterialTheme.typography.labelMedium)
            }
        }
    }

    if (showPayGate) {
        // On successful activation the dialog closes and the screen is left as well. Messages from
        // the dialog are ignored.
        UpgradePayDialog(
            onDismiss = { showPayGate = false },
            onActivated = { showPayGate = false; onBack() },
            onMessage = { },
        )
    }

    // The sheet stays composed only while sheet is true. Dismissing it clears the flag.
    if (sheet) {
        ModalBottomSheet(onDismissRequest = { sheet = false }, containerColor = MaterialTheme.colorScheme.surface) {
            // Gets the current state so the sheet can mark the row at queueIndex.
            QueueSheetContent(player, st)
        }
    }

    if (sleepDlg) {
        AlertDialog(onDismissRequest = { sleepDlg = false }, confirmButton = {}, title = { Text("定時關閉") }, text = {
            Column {
                // Pairs of minutes and label. Zero turns the timer off. Picking a row passes its
                // minutes to setSleepTimer and closes the dialog.
                listOf(0 to "關閉", 15 to "15 分鐘", 30 to "30 分鐘", 60 to "60 分鐘", 90 to "90 分鐘").forEach { (m, t) ->
                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable { player.setSleepTimer(m); sleepDlg = false }.padding(horizontal = 8.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(if (m == 0) "⏹" else "🌙", fontSize = 16.sp)
                        Spacer(modifier = Modifier.width(12.dp))
                        Text(t, color = MaterialTheme.colorScheme.onBackground)
                        // 剩余时间落在该档位的最后一分钟区间内时标记为当前档位
                        if (m > 0 && st.sleepRemainSec > m * 60 - 60 && st.sleepRemainSec <= m * 60) {
                            // The check appears when the remaining time sits within the row's last
                            // minute. For 30 minutes, 1790 s passes because 1740 < 1790 ≤ 1800,
                            // while 1700 s marks no row.
                            Spacer(Modifier.weight(1f))
                            Text("✓", color = BrandGold)
                        }
                    }
                }
            }
        })
    }
}

/**
 * 唱片：径向渐变底 + 金色描边，两道装饰圈，
 * 中央为封面图（无封面时为红色渐变底 + 标题首字），中心为金色轴心。
 */
@Composable
internal fun VinylDisc(rot: Float, title: String, coverId: String, size: Int) {
    // May be null. That case chooses the title-letter label below instead of an image.
    val coverUrl = ApiConstants.mediaUrl(coverId)
    // Rotating the outer box turns every layer together, cover and rings included.
    Box(
        modifier = Modifier.size(size.dp).rotate(rot),
        contentAlignment = Alignment.Center,
    ) {
        // 外层：径向渐变底
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clip(CircleShape)
                .background(
                    Brush.radialGradient(
                        listOf(
                            Color(0xFF2A2024),
                            Color(0xFF141014),
                            Color(0xFF241A1E),
                        )
                    )
                )
                .border(3.dp, BrandGold.copy(alpha = 0.85f), CircleShape),
        )

        // 装饰圈
        Box(
            modifier = Modifier
                .fillMaxSize(0.92f)
                .clip(CircleShape)
                .border(1.dp, BrandGold.copy(alpha = 0.25f), CircleShape),
        )
        // The inner ring is smaller and fainter than the 0.92 ring, which gives two stepped
        // grooves.
        Box(
            modifier = Modifier
                .fillMaxSize(0.8f)
                .clip(CircleShape)
                .border(1.dp, BrandGold.copy(alpha = 0.18f), CircleShape),
        )

        // 中央：封面图，或红色渐变底 + 金字
        val labelSize = (size * 0.62f).dp
        // For a 260 dp disc the label is 0.62 × 260 = 161.2 dp across, with the cover cropped to
        // fill the circle.
        if (coverUrl != null) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(coverUrl).crossfade(true).build(),
                contentDescription = title,
                modifier = Modifier.size(labelSize).clip(CircleShape).background(BrandRed.copy(alpha = 0.3f)),
                contentScale = ContentScale.Crop,
            )
        } else {
            // The letter size uses integer division: size 260 gives 52 sp, and size 104 gives 20
            // sp.
            Box(
                modifier = Modifier.size(labelSize).clip(CircleShape)
                    .background(Brush.linearGradient(listOf(BrandRed.copy(alpha = 0.75f), BrandRed.copy(alpha = 0.45f)))),
                contentAlignment = Alignment.Center,
            ) {
                // 标题首字，标题为空时显示「曲」
                Text(
                    text = title.firstOrNull()?.toString() ?: "曲",
                    color = BrandGold,
                    fontSize = (size / 5).sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                )
            }
        }

        // 中心轴心
        Box(
            modifier = Modifier.size(14.dp).clip(CircleShape).background(BrandGold),
        )
    }
}

/**
 * 24 条金色律动条，播放时各自按不同节奏起伏
 */
@Composable
internal fun SoundWave(playing: Boolean, modifier: Modifier = Modifier) {
    // One transition drives all bars, and each bar adds its own float animation to it.
    val infinite = rememberInfiniteTransition(label = "wave")
    Row(
        modifier = modifier.height(36.dp),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // The duration cycles through six values by index: bar 7 uses 500 + 1 × 110 = 610 ms, and
        // bar 5 uses 1050 ms, so neighbouring bars drift out of step.
        repeat(24) { i ->
            val h by infinite.animateFloat(
                initialValue = 0.25f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 500 + i % 6 * 110, easing = FastOutSlowInEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
                label = "bar$i",
            )
            // 暂停时固定为矮条
            val barH = if (playing) 6 + h * 26 else 6 + 0.18f * 26
            // Playing bars run from 6 + 0.25 × 26 = 12.5 dp up to 32 dp. Paused bars stay at 6 +
            // 0.18 × 26 = 10.68 dp, even though the animation keeps running underneath.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(barH.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(BrandGold.copy(alpha = if (playing) 0.65f else 0.25f)),
            )
        }
    }
}

@Composable
internal fun PlayerTabChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // RoundedCornerShape(50) is 50 percent, which gives a pill. Only the selected chip gets a
    // tinted fill and gold text.
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(50),
        color = if (selected) BrandGold.copy(alpha = 0.18f) else Color.Transparent,
        contentColor = if (selected) BrandGold else MaterialTheme.colorScheme.onSurfaceVariant,
    ) {
        Text(label, modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp),
            fontSize = 12.sp, fontFamily = FontFamily.Serif)
    }
}

/** The queue in order; the playing song is marked, and a tap plays that song. */
@Composable
internal fun QueueSheetContent(vm: PlayerViewModel, st: PlayerUiState) {
    // Read on every recomposition of the sheet, so the list follows whatever the view model
    // returns at that moment.
    val queue = vm.queue()
    Column(Modifier.padding(horizontal = 20.dp).padding(bottom = 24.dp)) {
        Text("播放清單 · ${queue.size} 首", fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface)
        LazyColumn(Modifier.heightIn(max = 420.dp)) {
            itemsIndexed(queue) { i, s ->
                val current = i == st.queueIndex
                // The tap passes the row's position, not the song id, so the index must match the
                // order of vm.queue().
                Row(Modifier.fillMaxWidth().clickable { vm.playAt(i) }.padding(vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    // The current row shows a play mark in place of its 1-based number, so item 0
                    // is labelled 1 otherwise.
                    Text(if (current) "▶" else "${i + 1}", color = BrandGold, modifier = Modifier.width(28.dp))
                    Column {
                        Text(s.title, color = if (current) BrandGold else MaterialTheme.colorScheme.onSurface,
                            fontFamily = FontFamily.Serif, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        Text(s.artist, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}
