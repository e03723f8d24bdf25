package com.veltetra.app.ui.player

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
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
import com.veltetra.app.data.model.Song
import com.veltetra.app.data.repo.SongRepository
import com.veltetra.app.ui.common.UpgradePayDialog
import com.veltetra.app.ui.nav.localPlayerViewModel
import com.veltetra.app.ui.theme.brandGold
import com.veltetra.app.ui.theme.brandRed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlayerScreen(onBack: () -> Unit) {
    val player = localPlayerViewModel.current
    val st by player.state.collectAsState()
    // Resolved again only when the song id changes. It comes from the repository's cached list, so
    // it is null when that list is empty or lacks the id; the disc then shows the fallback label.
    val song: Song? = remember(st.currentSongId) {
        SongRepository.peek()?.firstOrNull { it.id == st.currentSongId }
    }
    val ctx = LocalContext.current
    var lyrics by remember { mutableStateOf("") }
    var tab by remember { mutableStateOf("disc") }
    var sheet by remember { mutableStateOf(false) }
    var sleepDlg by remember { mutableStateOf(false) }
    var fav by remember { mutableStateOf(false) }
    var showPayGate by remember { mutableStateOf(false) }

    LaunchedEffect(st.currentSongId) {
        // Non-positive ids mean nothing is loaded, so no lyrics or favourite lookup is made.
        if (st.currentSongId <= 0) return@LaunchedEffect
        // Cleared before the fetch, so the previous song's lyrics are not shown while the new ones
        // load or if the request fails.
        lyrics = ""
        try {
            // The service may be null; the result is then null and lyrics stay empty instead of
            // throwing.
            val r = withContext(Dispatchers.IO) {
                AudioEngine.apiService?.getLyrics(st.currentSongId)
            }
            if (r?.isSuccessful == true) lyrics = r.body()?.lyrics ?: ""
        } catch (_: Exception) {}
        // A separate try keeps a lyrics failure from skipping the favourite check, and the
        // reverse.
        try {
            fav = withContext(Dispatchers.IO) {
                val r = AudioEngine.apiService?.getFavoritesIds(ApiConstants.buildAuthHeader(ctx))
                // Counts as a favourite only when the call succeeds and the returned ids contain
                // the current song; any other outcome gives false.
                r?.isSuccessful == true && r.body()?.ids?.contains(st.currentSongId) == true
            }
        } catch (_: Exception) {}
    }

    var rot by remember { mutableStateOf(0f) }
    LaunchedEffect(st.isPlaying) {
        // Playback has stopped, so no loop runs and rot keeps its last value; the disc freezes at
        // that angle and resumes from it on the next play. Changing isPlaying cancels the running
        // loop because the effect key changes.
        if (!st.isPlaying) return@LaunchedEffect
        // The first frame time is only a baseline, so a pause of any length does not produce one
        // large jump in angle when playback resumes.
        var last = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            // Advances the angle by 24 degrees per second of real frame time, so the spin speed
            // does not depend on frame rate; at 60 fps one frame of about 16.7 ms adds about 0.4
            // degrees. The modulo keeps the angle within 0 to 360, so the float never grows large
            // enough to lose precision.
            rot = (rot + (now - last) / 1_000_000_000f * 24f) % 360f
            last = now
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(st.currentSong?.name ?: "—",
                            style = MaterialTheme.typography.titleSmall,
                            maxLines = 1, overflow = TextOverflow.Ellipsis,
                            color = MaterialTheme.colorScheme.onSurface)
                        Text(st.currentSong?.artist ?: "",
                            style = MaterialTheme.typography.bodySmall,
                            color = brandGold.copy(alpha = 0.7f),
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
                    IconButton(onClick = { sleepDlg = true }) {
                        Icon(Icons.Default.Timer, null,
                            tint = if (st.sleepRemainSec > 0) brandGold else MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    IconButton(onClick = { player.pause(); onBack() }) {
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
            Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                PlayerTabChip("黑膠", tab == "disc") { tab = "disc" }
                PlayerTabChip("歌詞", tab == "lyrics") { tab = "lyrics" }
            }
            Spacer(modifier = Modifier.height(16.dp))
            if (tab == "disc") {
                // weight(1f) gives this area all the height left over after the fixed controls, so
                // the sliders and buttons always stay visible.
                Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                    // A size of 280 makes the cover label 173.6 dp (280 × 0.62) and the fallback
                    // glyph 56 sp (280 / 5).
                    VinylDisc(rot, song?.name ?: "", song?.coverArt ?: "", 280)
                    if (st.isBuffering) CircularProgressIndicator(color = brandGold, strokeWidth = 3.dp, modifier = Modifier.size(48.dp))
                }
            } else {
                // Blank lines are dropped, so an empty or whitespace-only body falls into the
                // no-lyrics branch.
                val lines = lyrics.split("\n").filter { it.isNotBlank() }
                // The highlight stays fixed on the first line; it is not tied to playback
                // position.
                val activeIdx = 0
                Box(Modifier.fillMaxWidth().weight(1f)) {
                    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 32.dp)) {
                        if (lines.isEmpty()) {
                            Text("暂無歌詞", modifier = Modifier.fillMaxWidth().padding(top = 60.dp),
                                style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                textAlign = TextAlign.Center)
                        } else {
                            lines.forEachIndexed { i, line ->
                                Text(line,
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                                    style = MaterialTheme.typography.bodyMedium.copy(fontSize = if (i == activeIdx) 15.sp else 13.sp, fontFamily = FontFamily.Serif),
                                    color = if (i == activeIdx) brandGold else MaterialTheme.colorScheme.onSurfaceVariant,
                                    textAlign = TextAlign.Center)
                            }
                        }
                        // Bottom padding lets the last lines scroll clear of the controls below.
                        Spacer(modifier = Modifier.height(60.dp))
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            SoundWave(st.isPlaying)
            Spacer(Modifier.height(12.dp))
            Column(Modifier.fillMaxWidth().padding(horizontal = 24.dp)) {
                // The slider uses the default 0 to 1 range, so seekTo receives a fraction of the
                // track, not milliseconds.
                Slider(st.progress, { player.seekTo(it) })
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(formatTime(st.position), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    Text(formatTime(st.duration), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            Spacer(Modifier.height(12.dp))
            Row(Modifier.fillMaxWidth().padding(horizontal = 32.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceEvenly) {
                IconButton(onClick = { player.skipPrevious() }) { Icon(Icons.Default.SkipPrevious, null, tint = MaterialTheme.colorScheme.onBackground, modifier = Modifier.size(28.dp)) }
                FilledIconButton(onClick = { player.togglePlay() }, modifier = Modifier.size(64.dp), colors = IconButtonDefaults.filledIconButtonColors(containerColor = brandGold, contentColor = brandRed)) {
                    Icon(if (st.isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, null, modifier = Modifier.size(32.dp))
                }
                IconButton(onClick = { player.skipNext() }) { Icon(Icons.Default.SkipNext, null, tint = MaterialTheme.colorScheme.onBackground, modifier = Modifier.size(28.dp)) }
            }
            Spacer(Modifier.height(14.dp))
            Row(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceEvenly) {
                IconButton(onClick = { player.setShuffle(!st.shuffle) }) { Icon(Icons.Default.Shuffle, null, tint = if (st.shuffle) brandGold else MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(20.dp)) }
                IconButton(onClick = { sheet = true }) { Icon(Icons.AutoMirrored.Filled.QueueMusic, null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(20.dp)) }
                // Any non-zero repeat mode lights the icon; the separate modes share one look.
                IconButton(onClick = { player.cycleRepeat() }) { Icon(Icons.Default.Repeat, null, tint = if (st.repeatMode > 0) brandGold else MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(20.dp)) }
            }

            TextButton(onClick = { showPayGate = true }) {
                Text("升級完整版", color = brandGold, style = MaterialTheme.typography.labelMedium)
            }
        }
    }

    if (showPayGate) {
        UpgradePayDialog(
            onDismiss = { showPayGate = false },
            onActivated = { showPayGate = false; onBack() },
            onMessage = { },
        )
    }

    if (sheet) {
        ModalBottomSheet(onDismissRequest = { sheet = false }, containerColor = MaterialTheme.colorScheme.surface) {
            QueueSheetContent(player, st)
        }
    }

    if (sleepDlg) {
        AlertDialog(onDismissRequest = { sleepDlg = false }, confirmButton = {}, title = { Text("定時關閉") }, text = {
            Column {
                // Minute values are handed straight to setSleepTimer; 0 means the timer is off.
                listOf(0 to "關閉", 15 to "15 分鐘", 30 to "30 分鐘", 60 to "60 分鐘", 90 to "90 分鐘").forEach { (m, t) ->
                    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).clickable { player.setSleepTimer(m); sleepDlg = false }.padding(horizontal = 8.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically) {
                        Text(if (m == 0) "⏹" else "🌙", fontSize = 16.sp)
                        Spacer(modifier = Modifier.width(12.dp))
                        Text(t, color = MaterialTheme.colorScheme.onBackground)
                        // 剩余时间落在该档位的最后一分钟区间内时标记为当前档位
                        if (m > 0 && st.sleepRemainSec > m * 60 - 60 && st.sleepRemainSec <= m * 60) {
                            Spacer(Modifier.weight(1f))
                            Text("✓", color = brandGold)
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
private fun VinylDisc(rot: Float, title: String, coverId: String, size: Int) {
    // A null URL means there is no usable cover, and the initial-letter label is shown instead.
    val coverUrl = ApiConstants.mediaUrl(coverId)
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
                .border(3.dp, brandGold.copy(alpha = 0.85f), CircleShape),
        )

        // 装饰圈
        Box(
            modifier = Modifier
                .fillMaxSize(0.92f)
                .clip(CircleShape)
                .border(1.dp, brandGold.copy(alpha = 0.25f), CircleShape),
        )
        // The two rings sit at 92% and 80% of the disc and stay outside the 62% label.
        Box(
            modifier = Modifier
                .fillMaxSize(0.8f)
                .clip(CircleShape)
                .border(1.dp, brandGold.copy(alpha = 0.18f), CircleShape),
        )

        // 中央：封面图，或红色渐变底 + 金字
        val labelSize = (size * 0.62f).dp
        // The translucent red background shows behind the image while it loads or if it fails.
        if (coverUrl != null) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(coverUrl).crossfade(true).build(),
                contentDescription = title,
                modifier = Modifier.size(labelSize).clip(CircleShape).background(brandRed.copy(alpha = 0.3f)),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                modifier = Modifier.size(labelSize).clip(CircleShape)
                    .background(Brush.linearGradient(listOf(brandRed.copy(alpha = 0.75f), brandRed.copy(alpha = 0.45f)))),
                contentAlignment = Alignment.Center,
            ) {
                // 标题首字，标题为空时显示「曲」
                Text(
                    text = title.firstOrNull()?.toString() ?: "曲",
                    color = brandGold,
                    fontSize = (size / 5).sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                )
            }
        }

        // 中心轴心
        Box(
            modifier = Modifier.size(14.dp).clip(CircleShape).background(brandGold),
        )
    }
}

/**
 * 24 条金色律动条，播放时各自按不同节奏起伏
 */
@Composable
private fun SoundWave(playing: Boolean, modifier: Modifier = Modifier) {
    val infinite = rememberInfiniteTransition(label = "wave")
    Row(
        modifier = modifier.height(36.dp),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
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
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(barH.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(brandGold.copy(alpha = if (playing) 0.65f else 0.25f)),
            )
        }
    }
}

@Composable
private fun PlayerTabChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(50),
        color = if (selected) brandGold.copy(alpha = 0.18f) else Color.Transparent,
        contentColor = if (selected) brandGold else MaterialTheme.colorScheme.onSurfaceVariant,
    ) {
        // Only the chip surface is clickable, so the touch area is the label plus its padding.
        Text(label, modifier = Modifier.padding(horizontal = 14.dp, vertical = 5.dp),
            fontSize = 12.sp, fontFamily = FontFamily.Serif)
    }
}
