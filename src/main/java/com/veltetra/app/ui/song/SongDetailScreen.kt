package com.veltetra.app.ui.song

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircleFilled
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilledTonalIconButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.model.LyricsResponse
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.common.CenterLoading
import com.veltetra.app.ui.common.DifficultyChip
import com.veltetra.app.ui.common.SongCoverPlaceholder
import com.veltetra.app.ui.nav.LocalPlayerViewModel
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.launch

/**
 * Shows one song looked up by songId: its details, play and favorite actions, and its lyrics. The
 * favorite state is loaded separately from the song itself.
 */
@Composable
fun SongDetailScreen(
    songId: Int,
    navController: NavController,
    api: CantonApi = NetworkModule.api,
    onTitleLoaded: (Int, String) -> Unit = { _, _ -> },
) {
    // Filled only on the fallback path, when the detail endpoint did not yield a song.
    var songs by remember { mutableStateOf<List<Song>?>(null) }
    var song by remember { mutableStateOf<Song?>(null) }
    var lyrics by remember { mutableStateOf<LyricsResponse?>(null) }
    // Starts true so the first frame shows the spinner rather than the error text.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var favorited by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // This context is shared by the preference calls and by startActivity for the video link.
    val ctx = navController.context

    // Load favorite state
    LaunchedEffect(songId) {
        try {
            // The initial heart state comes only from local preferences. A read failure leaves it
            // unfavorited.
            favorited = PrefsManager.isFavorite(ctx, songId)
        } catch (e: Exception) {
            // Keep the default state when the favorite lookup fails
        }
    }

    // Load song + lyrics
    LaunchedEffect(songId) {
        // The load runs inside one coroutine so the steps stay in order: song first, then lyrics
        // only once a song has been found, with loading and error reset before each attempt.
        scope.launch {
            loading = true; error = null
            // Try direct detail endpoint first; fall back to /songs list
            val direct = runCatching { api.getSongDetail(songId) }.getOrNull()
            // The detail response is used only when the call did not throw, returned a success
            // status and has a body. Any other outcome falls through to the full song list.
            if (direct != null && direct.isSuccessful && direct.body() != null) {
                song = direct.body()!!
            } else {
                // A failed or empty list call becomes an empty list rather than an exception, so
                // the lookup below simply finds nothing.
                songs = runCatching {
                    api.getAllSongs().body()?.songs
                }.getOrNull().orEmpty()
                // The song is matched by id. If the list holds duplicates, the first one wins.
                song = songs?.firstOrNull { it.id == songId }
            }
            // Both sources came up empty. The screen shows this message and lyrics are never
            // requested.
            if (song == null) {
                error = "找不到歌曲 #$songId"; loading = false; return@launch
            }
            // Missing lyrics do not block the screen. A failed call or an empty body leaves lyrics
            // null, and the placeholder text is shown instead.
            lyrics = runCatching { api.getLyrics(songId).body() }.getOrNull()
            loading = false
        }
    }

    // Reading the song here makes the whole screen observe its changes
    @Suppress("UNUSED_VARIABLE")
    val currentSong = song
    val playerVm = LocalPlayerViewModel.current

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "歌曲詳情",
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        fontFamily = FontFamily.Serif
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, "返回", tint = MaterialTheme.colorScheme.onPrimary)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        }
    ) { padding ->
        when {
            // Loading is checked first, so an error message only appears after loading has been
            // switched off.
            loading -> Box(Modifier.padding(padding).fillMaxSize()) { CenterLoading() }
            song == null -> Box(Modifier.padding(padding).fillMaxSize()) {
                Text(error ?: "無法載入歌曲", Modifier.padding(16.dp))
            }
            else -> {
                // The branch above covers a null song, so song is non-null here.
                val s = song!!
                Column(
                    Modifier
                        .padding(padding)
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                ) {
                    // Header banner
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(220.dp)
                            .background(
                                Brush.linearGradient(
                                    listOf(BrandRed, BrandGold.copy(alpha = 0.6f), BrandRed)
                                )
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        SongCoverPlaceholder(Modifier.size(120.dp), s.title, size = 120)
                    }

                    Column(Modifier.padding(16.dp)) {
                        Text(
                            s.title,
                            color = MaterialTheme.colorScheme.onBackground,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = FontFamily.Serif,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "${s.artist} · ${s.category}",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 13.sp,
                        )
                        Spacer(Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            DifficultyChip(s.difficulty)
                            Spacer(Modifier.width(8.dp))
                            // The audio badge appears only when the song reports audio.
                            if (s.has_audio) {
                                Surface(
                                    shape = RoundedCornerShape(50),
                                    color = BrandGold.copy(alpha = 0.18f),
                                    contentColor = BrandGold
                                ) {
                                    Row(
                                        Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Icon(
                                            Icons.Default.AudioFile, null,
                                            Modifier.size(12.dp)
                                        )
                                        Text(" 有歌", fontSize = 11.sp)
                                    }
                                }
                            }
                            // The weighted spacer takes up the leftover width, pushing the view
                            // and like counts to the row's end.
                            Spacer(Modifier.weight(1f))
                            Text(
                                "👁 ${s.views}  ❤ ${s.likes}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 12.sp
                            )
                        }
                    }

                    Row(Modifier.padding(horizontal = 16.dp)) {
                        // A logged-out user is sent to login and playback does not start. A
                        // logged-in user gets playback started before the player route is opened.
                        Button(
                            onClick = {
                                if (!SessionManager.isLoggedIn()) {
                                    navController.navigate("login")
                                } else {
                                    playerVm.playSong(s)
                                    navController.navigate("player")
                                }
                            },
                            modifier = Modifier
                                .weight(1f)
                                .height(48.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = BrandGold,
                                contentColor = MaterialTheme.colorScheme.onPrimary
                            )
                        ) {
                            Icon(Icons.Default.PlayArrow, null)
                            Spacer(Modifier.width(6.dp))
                            Text("立即跟唱")
                        }
                        Spacer(Modifier.width(8.dp))
                        // The button appears when either flag is set, but a tap only does
                        // something when the URL is non-blank. With has_video and an empty URL,
                        // the button does nothing.
                        if (s.has_video || s.video_url.isNotBlank()) {
                            FilledTonalIconButton(
                                onClick = {
                                    if (s.video_url.isNotBlank()) {
                                        try {
                                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(s.video_url))
                                            navController.context.startActivity(intent)
                                        } catch (e: Exception) {
                                            // No app can open the video link
                                        }
                                    }
                                },
                                modifier = Modifier.size(48.dp)
                            ) { Icon(Icons.Default.PlayCircleFilled, null, tint = BrandGold) }
                        }
                        Spacer(Modifier.width(8.dp))
                        FilledTonalIconButton(
                            onClick = {
                                scope.launch {
                                    // The local store is updated first, and the icon flips even if
                                    // that write throws. The server is only told when a session
                                    // exists, and any failure there is ignored. This means local
                                    // and server favorites can drift apart.
                                    if (favorited) {
                                        runCatching { PrefsManager.removeFavorite(ctx, s.id) }
                                        favorited = false
                                        runCatching {
                                            if (SessionManager.isLoggedIn()) api.deleteFavorite(s.id)
                                        }
                                    } else {
                                        runCatching {
                                            PrefsManager.addFavorite(
                                                ctx,
                                                PrefsManager.FavoriteSong(
                                                    song_id = s.id, title = s.title, artist = s.artist,
                                                    category = s.category, difficulty = s.difficulty, cover = s.cover
                                                )
                                            )
                                        }
                                        favorited = true
                                        runCatching {
                                            if (SessionManager.isLoggedIn()) api.addFavorite(s.id)
                                        }
                                    }
                                }
                            },
                            modifier = Modifier.size(48.dp)
                        ) {
                            Icon(
                                if (favorited) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                null,
                                tint = if (favorited) BrandRed
                                else MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }

                    Spacer(Modifier.height(16.dp))
                    HorizontalDivider(
                        Modifier.padding(horizontal = 16.dp),
                        color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "📜 歌詞",
                        modifier = Modifier.padding(start = 16.dp, bottom = 6.dp),
                        color = MaterialTheme.colorScheme.onBackground,
                        fontFamily = FontFamily.Serif,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // The 80dp bottom padding leaves empty space after the last lyric line when
                    // scrolled to the end.
                    Text(
                        lyrics?.lyrics ?: "暫無歌詞",
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .padding(bottom = 80.dp),
                        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.92f),
                        fontSize = 15.sp,
                        fontFamily = FontFamily.Serif,
                        lineHeight = 24.sp,
                    )
                }
            }
        }
    }
}
