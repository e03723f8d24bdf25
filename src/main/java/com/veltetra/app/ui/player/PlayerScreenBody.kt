/*
 * Renders the player screen body: either a disc view or a lyrics panel, chosen by viewMode, then
 * the title and artist, tab chips, a seek bar with time labels, transport buttons, a play-mode
 * label and, when there is an error, an unlock button. Data comes in one way, from PlayerUiState
 * and the parent-held viewMode, rotation and lyricsText. Taps go out either to the PlayerViewModel
 * (seek, play mode, previous/next, play/pause, karaoke) or to parent callbacks that change the
 * view mode, the queue sheet and the upgrade dialog. The body keeps no remembered state, so a tap
 * shows on screen only after the parent or the view model supplies new values and this recomposes.
 */
package com.veltetra.app.ui.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.common.formatMs
import com.veltetra.app.ui.theme.BrandGold

/**
 * viewMode is compared against the exact strings "disc" and "lyrics". Any other value still shows
 * the lyrics panel, but neither chip is then selected.
 */
@Composable
internal fun PlayerScreenBody(
    padding: PaddingValues,
    vm: PlayerViewModel,
    state: PlayerUiState,
    viewMode: String,
    rotation: Float,
    lyricsText: String,
    currentSong: Song?,
    onSetViewMode: (String) -> Unit,
    onSetShowQueue: (Boolean) -> Unit,
    onSetShowUpgrade: (Boolean) -> Unit,
) {
    // The scaffold padding is applied before fillMaxSize, so the content stays inside the insets,
    // and the 24dp horizontal padding then narrows it further.
    Column(
        modifier = Modifier.padding(padding).fillMaxSize().padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(8.dp))
        // Only the exact value "disc" picks this branch; everything else falls through to the
        // lyrics panel.
        if (viewMode == "disc") {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // Inside the Box, SoundWave is emitted first, so the disc that follows is drawn
                // over it, and the wave is pinned to the bottom edge.
                SoundWave(
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 0.dp),
                    playing = state.isPlaying,
                )
                // A blank title falls back to a placeholder, and the size is passed as a plain Int
                // rather than a Dp.
                VinylDisc(
                    rot = rotation,
                    title = state.currentTitle.ifBlank { "曲" },
                    coverId = state.currentCover,
                    size = 260,
                )
            }
            // The disc view gets a taller gap below it than the lyrics view (20dp against 12dp).
            Spacer(Modifier.height(20.dp))
        } else {
            // Lyrics view
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                    .heightIn(max = 320.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Whitespace-only lyrics count as absent and show the placeholder. The panel above
                // uses weight(1f, fill = false) so it can shrink to leave room for the controls
                // below, and heightIn stops it growing past 320dp.
                if (lyricsText.isNotBlank()) {
                    // The whole lyric text is a single item, so the lazy list acts only as a
                    // scroll container when the text is taller than the capped panel.
                    LazyColumn(Modifier.fillMaxSize()) {
                        item {
                            Text(
                                text = lyricsText,
                                style = MaterialTheme.typography.bodyMedium.copy(lineHeight = 22.sp),
                                color = MaterialTheme.colorScheme.onSurface,
                            )
                        }
                    }
                } else {
                    // The placeholder is centred in the full panel area instead of starting at the
                    // top-left like real lyrics.
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            text = "暫無歌詞",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
            // This gap keeps the lyrics panel apart from the title, matching the role of the 20dp
            // spacer in the disc view.
            Spacer(Modifier.height(12.dp))
        }

        // Title + Artist
        Text(
            text = state.currentTitle.ifBlank { "未播放" },
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onBackground,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(4.dp))
        // A blank artist shows a dash, so the line keeps its height even when nothing is playing.
        Text(
            text = state.currentArtist.ifBlank { "—" },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp,
        )

        Spacer(Modifier.height(6.dp))

        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Each chip's selected flag is derived from viewMode; clicking only reports the new
            // mode to the parent.
            PlayerTabChip(
                label = "唱片",
                selected = viewMode == "disc",
                onClick = { onSetViewMode("disc") },
            )
            Spacer(Modifier.width(8.dp))
            PlayerTabChip(
                label = "歌詞",
                selected = viewMode == "lyrics",
                onClick = { onSetViewMode("lyrics") },
            )
            // 卡拉OK tab — only show when current song has karaoke track
            if (state.currentSongId > 0 && currentSong != null && currentSong.has_karaoke) {
                // This spacer sits inside the condition, so there is no trailing gap when the
                // karaoke chip is hidden.
                Spacer(Modifier.width(8.dp))
                // The chip appears only when currentSongId > 0, currentSong is non-null and
                // has_karaoke is set. Each click flips karaoke mode in the view model and forces
                // the lyrics view, so turning karaoke off also leaves the screen on lyrics. The
                // label follows karaokeMode.
                PlayerTabChip(
                    label = if (state.karaokeMode) "🎤 唱K中" else "伴奏",
                    selected = state.karaokeMode,
                    onClick = {
                        vm.setKaraokeMode(!state.karaokeMode)
                        onSetViewMode("lyrics")
                    },
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // Seek bar
        val dur = state.durationMs.coerceAtLeast(0)
        // With no known duration the upper bound is Long.MAX_VALUE, so only negative positions are
        // clamped. Examples: dur = 0 and positionMs = -50 gives 0; dur = 180000 and positionMs =
        // 181000 gives 180000. The bound is never below zero, so coerceIn cannot get an inverted
        // range.
        val pos = state.positionMs.coerceIn(0, if (dur <= 0) Long.MAX_VALUE else dur)
        // With a duration the range is 0..dur in milliseconds: for example dur = 200000 and pos =
        // 50000 puts the thumb a quarter of the way along. With no duration the range becomes 0..1
        // and the value is 0. Every drag step calls seekTo straight away, and in the no-duration
        // case the request is only 0 or 1.
        Slider(
            value = if (dur > 0) pos.toFloat() else 0f,
            onValueChange = { vm.seekTo(it.toLong()) },
            valueRange = 0f..(if (dur <= 0) 1f else dur.toFloat()),
            colors = SliderDefaults.colors(
                thumbColor = BrandGold,
                activeTrackColor = BrandGold,
                inactiveTrackColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f),
            ),
        )
        // The labels format the raw positionMs and durationMs, not the clamped values, so they can
        // show numbers the slider does not.
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
            Text(
                text = formatMs(state.positionMs),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
            )
            // The weighted spacer pushes the duration label to the right edge.
            Spacer(Modifier.weight(1f))
            Text(
                text = formatMs(state.durationMs),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
            )
        }

        Spacer(Modifier.height(4.dp))

        // Play buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceEvenly,
        ) {
            // A tap asks the view model for the next mode; the icon changes only once
            // state.playMode changes.
            IconButton(onClick = { vm.cyclePlayMode() }, modifier = Modifier.size(44.dp)) {
                // The when covers every PlayMode value. Adding a new mode will fail to compile here
                // until it is handled.
                when (state.playMode) {
                    PlayMode.LIST -> LoopIcon(modifier = Modifier.size(22.dp))
                    PlayMode.ONE -> SingleLoopIcon(modifier = Modifier.size(22.dp))
                    PlayMode.SHUFFLE -> ShuffleIcon(modifier = Modifier.size(22.dp))
                }
            }
            // The button is disabled when hasPrev is false; the next button mirrors this with
            // hasNext.
            IconButton(onClick = { vm.playPrev() }, modifier = Modifier.size(52.dp), enabled = state.hasPrev) {
                PrevIcon(modifier = Modifier.size(32.dp))
            }
            FilledIconButton(
                onClick = { vm.togglePlayPause() },
                modifier = Modifier.size(72.dp),
                colors = IconButtonDefaults.filledIconButtonColors(containerColor = BrandGold),
            ) {
                // Buffering takes priority over isPlaying, and the spinner is black to stand out
                // against the gold container.
                if (state.isBuffering) {
                    CircularProgressIndicator(Modifier.size(28.dp), strokeWidth = 2.5.dp, color = Color.Black)
                } else if (state.isPlaying) {
                    PauseIcon(modifier = Modifier.size(36.dp))
                } else {
                    PlayIcon(modifier = Modifier.size(36.dp))
                }
            }
            IconButton(onClick = { vm.playNext() }, modifier = Modifier.size(52.dp), enabled = state.hasNext) {
                NextIcon(modifier = Modifier.size(32.dp))
            }
            // The queue is opened through the parent callback, not through the view model.
            IconButton(onClick = { onSetShowQueue(true) }, modifier = Modifier.size(44.dp)) {
                QueueIcon(modifier = Modifier.size(22.dp))
            }
        }

        // Play mode text label
        Text(
            text = state.playMode.label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
        )

        // Error state — with CTA "解鎖" button
        state.error?.let { err ->
            Spacer(Modifier.height(8.dp))
            // The message and the unlock button show for any non-null error, whatever its cause.
            Text(
                text = err,
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(8.dp))
            // The button only asks the parent to show the upgrade dialog; the error itself is left
            // unchanged.
            Button(
                onClick = { onSetShowUpgrade(true) },
                colors = ButtonDefaults.buttonColors(containerColor = BrandGold, contentColor = MaterialTheme.colorScheme.onPrimary),
            ) {
                Text("解鎖免費試聽", fontWeight = FontWeight.Bold, fontSize = 13.sp)
            }
        }

        // This bottom gap keeps the last control off the screen edge.
        Spacer(Modifier.height(16.dp))
    }
}

// The control icons (Material symbols); the play mode icons share one description.
@Composable private fun LoopIcon(modifier: Modifier) = Icon(Icons.Default.Repeat, "播放模式", modifier)
@Composable private fun SingleLoopIcon(modifier: Modifier) = Icon(Icons.Default.RepeatOne, "播放模式", modifier)
@Composable private fun ShuffleIcon(modifier: Modifier) = Icon(Icons.Default.Shuffle, "播放模式", modifier)
@Composable private fun PrevIcon(modifier: Modifier) = Icon(Icons.Default.SkipPrevious, "上一首", modifier)
@Composable private fun NextIcon(modifier: Modifier) = Icon(Icons.Default.SkipNext, "下一首", modifier)
/**
 * The pause and play icons share the 36dp size and swap inside the same filled button.
 */
@Composable private fun PauseIcon(modifier: Modifier) = Icon(Icons.Default.Pause, "暫停", modifier)
@Composable private fun PlayIcon(modifier: Modifier) = Icon(Icons.Default.PlayArrow, "播放", modifier)
/**
 * The auto-mirrored queue icon flips in right-to-left layouts, unlike the other icons here.
 */
@Composable private fun QueueIcon(modifier: Modifier) = Icon(Icons.AutoMirrored.Filled.QueueMusic, "播放清單", modifier)
