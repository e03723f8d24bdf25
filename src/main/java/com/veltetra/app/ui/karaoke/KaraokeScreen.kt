/*
 * Loads the song list once when the screen is entered, shows it with the most viewed songs first,
 * and starts a karaoke session when a row is tapped. KaraokeScreen holds the list, loading, error
 * and toast state and passes them down to KaraokeContent, which draws one row per song. A tap goes
 * to playSong. It checks for a login, calls the start endpoint on the IO dispatcher, and then
 * either navigates to the karaoke web route or reports the outcome through the toast callback that
 * KaraokeScreen supplied.
 */
package com.veltetra.app.ui.karaoke

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import com.google.gson.Gson
import androidx.navigation.NavController
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.model.KaraokeStartResponse
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.nav.Routes
import com.veltetra.app.ui.player.PlayerViewModel
import com.veltetra.app.ui.player.karaokeRefusalText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every dependency has a default or may be null, so the screen can be built with only onPlay. With
 * a null navController, a tap can still show a toast but never navigates.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KaraokeScreen(
    onPlay: (Song) -> Unit,
    navController: NavController? = null,
    model: PlayerViewModel? = null,
    api: CantonApi = NetworkModule.api,
) {
    var songs   by remember { mutableStateOf<List<Song>>(emptyList()) }
    // Starts as true so the list shows as loading before the first fetch has finished.
    var loading by remember { mutableStateOf(true) }
    // Holds either an HTTP failure such as "Failed to load 500" or an exception message. It stays
    // null on success.
    var error   by remember { mutableStateOf<String?>(null) }
    // Holds the current message; KaraokeContent clears it after 2.5 s through onToastChange.
    var toast   by remember { mutableStateOf<String?>(null) }
    // The fetch and every playSong call run in this scope, which belongs to this composition.
    val scope   = rememberCoroutineScope()

    // The Unit key makes the fetch run only once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val r = api.listSongs()
                    // Most viewed songs first; a missing body leaves the list unchanged
                    if (r.isSuccessful) r.body()?.let { list -> songs = list.sortedByDescending { it.views } }
                    else { error = "Failed to load ${r.code()}" }
                }
            } catch (e: Exception) {
                // The exception's message may itself be null, and then no error text is set.
                error = e.message
            } finally {
                // Runs after success, failure or exception, so the loading state always ends.
                loading = false
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title   = {},
                actions = { with(KaraokeTopBarActions(navController)) { Content() } },
                colors  = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface),
            )
        },
    ) { pad ->
        KaraokeContent(pad, loading, songs, error, toast,
            onSongClick = { song -> playSong(navController, scope, { toast = it }, api, song) },
            onToastChange = { toast = it })
    }
}

/** The list (SongListBoxContent): one row a song, which starts its karaoke; the toast fades after 2.5 s. */
@Composable
private fun KaraokeContent(
    pad: PaddingValues, loading: Boolean, songs: List<Song>, error: String?, toast: String?,
    onSongClick: (Song) -> Unit, onToastChange: (String?) -> Unit,
) = SongListBoxContent(pad, songs, loading, toast, error, onToastDecay = { delay(2500); onToastChange(null) }) { song ->
    ListItem(
        headlineContent = { Text(song.title, fontFamily = FontFamily.Serif) },
        supportingContent = { Text("${song.artist} · ${song.views} 次播放") },
        trailingContent = { if (song.has_karaoke) Text("🎤") },
        modifier = Modifier.clickable { onSongClick(song) },
    )
}

/**
 * Depends on a session: without a login it never calls the API.
 */
internal fun playSong(
    controller: NavController?, scope: CoroutineScope,
    onToastChange: (String?) -> Unit,
    api: CantonApi, song: Song,
) {
    if (!SessionManager.isLoggedIn()) {
        // The toast below is still shown even if controller is null and no navigation happens.
        controller?.navigate("login")
        onToastChange("請先登入先可以唱曲")
        return
    }
    scope.launch {
        try {
            val resp = withContext(Dispatchers.IO) {
                // The start call runs on the IO dispatcher with that coroutine's scope as its
                // argument. Its response is returned to the caller's context before any navigation
                // or toast.
                StartKaraokeCall(api, song)(this)
            }
            // Navigation needs both an HTTP success and a body whose success flag is true;
            // anything else shows the server's error text; without one, a 403 or a refusal with a
            // 2xx status shows the fixed quota message, and any other status a failure with its
            // code.
            if (resp.isSuccessful && resp.body()?.success == true) {
                controller?.navigate(Routes.ktvWeb(song.id, song.title))
            } else {
                // A refusal (403 past the quota, 404 without karaoke) carries its error in the error body.
                val refusal = resp.errorBody()?.string()?.let { runCatching { Gson().fromJson(it, KaraokeStartResponse::class.java)?.error }.getOrNull() }
                // The message is chosen in order: the body's error, then the error body's parsed
                // error, then karaokeRefusalText. For example, a 404 whose error body is not valid
                // JSON makes runCatching yield null, so the text comes from karaokeRefusalText.
                onToastChange(resp.body()?.error ?: refusal ?: karaokeRefusalText(resp))
            }
        } catch (e: Exception) {
            // Any exception from the call or from parsing shows the same fixed network message.
            onToastChange("網絡錯誤")
        }
    }
}
