/*
 * Shows the details of one song, picked by songId, and lets the user sing along, open its video or
 * mark it as a favourite. Two effects keyed on songId read the favourite flag from PrefsManager
 * and fetch the song and its lyrics into remembered state holders. The composable body turns that
 * state into a spinner, an error message or the full page. The song helpers write straight into
 * the holders they are given, and the screen recomposes from them. The play button checks the
 * session before it hands the song to the shared player view model, and the heart button toggles
 * the favourite in a coroutine.
 */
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
import androidx.compose.material3.ExperimentalMaterial3Api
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
 * The api parameter defaults to the shared NetworkModule client, so a caller can pass another
 * CantonApi. onTitleLoaded receives the song's id and title once a load has produced a song, and
 * does nothing by default.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SongDetailScreen(
    songId: Int,
    navController: NavController,
    api: CantonApi = NetworkModule.api,
    onTitleLoaded: (Int, String) -> Unit = { _, _ -> },
) {
    // The catalogue (api/songs) that the song is looked up in.
    val songsState = remember { mutableStateOf<List<Song>?>(null) }
    // The holders stay as MutableState objects rather than plain delegates because songDetailLoad
    // and toggleFavoriteSong receive them and write the results themselves.
    val songState = remember { mutableStateOf<Song?>(null) }
    val lyricsState = remember { mutableStateOf<LyricsResponse?>(null) }
    val loadingState = remember { mutableStateOf(true) }
    val errorState = remember { mutableStateOf<String?>(null) }
    val favoritedState = remember { mutableStateOf(false) }
    // The delegates below only read the holders for display. Only error is a var, because the load
    // effect assigns it directly, which writes errorState.value.
    val song by songState
    val lyrics by lyricsState
    val loading by loadingState
    var error by errorState
    val favorited by favoritedState
    val scope = rememberCoroutineScope()
    // The NavController's context serves both the PrefsManager favourite lookup and the favourite
    // toggle.
    val ctx = navController.context

    // Load favorite state
    LaunchedEffect(songId) {
        try {
            // This effect and the load effect below both restart when songId changes and run
            // independently, so the heart can update before the song has arrived.
            favoritedState.value = PrefsManager.isFavorite(ctx, songId)
        } catch (e: Exception) {
            // Keep the default state when the favorite lookup fails
        }
    }

    // Load song + lyrics
    LaunchedEffect(songId) {
        // The load runs inside one coroutine so the steps stay in order: song and lyrics first,
        // then the not-found message, with loading and error reset before each attempt. It is the
        // effect's child, so a new songId cancels the load of the previous one.
        launch {
            // Writing error through the delegate clears the same errorState that songDetailLoad is
            // given, so an error from the previous song is not carried into this attempt.
            loadingState.value = true; error = null
            // The song is found by id in the catalogue; its lyrics come from api/songs/{id}/lyrics.
            songDetailLoad(api, songId, songsState, songState, lyricsState, errorState, loadingState)
            // The catalogue has no such song. The screen shows this message.
            if (song == null && error == null) error = "找不到歌曲 #$songId"
            // The song delegate is read after the helper returns, so it sees what the helper
            // wrote. For a song with id 42 and title "X", this calls onTitleLoaded(42, "X"), and a
            // failed load never calls it.
            song?.let { onTitleLoaded(it.id, it.title) }
        }
    }

    // Reading the song here makes the whole screen observe its changes
    @Suppress("UNUSED_VARIABLE")
    val currentSong = song
    // The player view model comes from a composition local, so this screen and the player route
    // share one instance. The play button uses it.
    val playerVm = LocalPlayerViewModel.current

    // The top bar keeps a fixed title instead of the song title, and its back arrow pops this
    // screen from the back stack.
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
            // The branches are checked in order, so the spinner shows for as long as loadingState
            // is true, even if a song is already set.
            loading -> Box(Modifier.padding(padding).fillMaxSize()) { CenterLoading() }
            // This branch is reached once loading ends without a song. It shows the load error or
            // the not-found message, and falls back to a generic text when error is null.
            song == null -> Box(Modifier.padding(padding).fillMaxSize()) {
                Text(error ?: "無法載入歌曲", Modifier.padding(16.dp))
            }
            else -> {
                // The branch above has already handled a null song, so the assertion holds in this
                // composition. The non-null local s is what the click lambdas below capture.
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
                        // The cover is drawn from the title alone, at the same 120 size as its
                        // modifier.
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
                            // The gold "has audio" badge appears only for songs whose has_audio
                            // flag is set.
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
                            // The weighted spacer takes the rest of the row, which pushes the view
                            // and like counts to the right edge.
                            Spacer(Modifier.weight(1f))
                            Text(
                                "👁 ${s.views}  ❤ ${s.likes}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 12.sp
                            )
                        }
                    }

                    Row(Modifier.padding(horizontal = 16.dp)) {
                        // Singing needs a session. Without one, the button only opens the login
                        // route, and the player view model is left alone.
                        Button(
                            onClick = {
                                if (!SessionManager.isLoggedIn()) {
                                    navController.navigate("login")
                                } else {
                                    // playSong runs before navigate, so the song has been handed
                                    // to the shared view model before the route changes.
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
                        // The video button shows if either flag or URL is present. When has_video
                        // is true but video_url is blank, the button still appears, and its click
                        // skips the intent.
                        if (s.has_video || s.video_url.isNotBlank()) {
                            FilledTonalIconButton(
                                onClick = {
                                    if (s.video_url.isNotBlank()) {
                                        try {
                                            // ACTION_VIEW with the parsed URL asks the system for
                                            // any app that can open the link. startActivity throws
                                            // when no app can, and the catch below handles that.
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
                        // The toggle runs in the screen's remembered scope, so leaving the screen
                        // cancels it. It receives favoritedState so the heart can update once the
                        // helper writes the new value.
                        FilledTonalIconButton(
                            onClick = {
                                // One favourite: favorite_ids on the device, and
                                // api/song/{id}/favorite on the server for a logged-in user.
                                scope.launch { toggleFavoriteSong(ctx, s, favoritedState, api) }
                            },
                            modifier = Modifier.size(48.dp)
                        ) {
                            // A filled red heart means favourited, and an outlined heart in the
                            // surface colour means not.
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
                    // The text falls back to "暫無歌詞" when the lyrics response is null. The 80dp
                    // bottom padding leaves empty space after the last line of the scroll.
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
