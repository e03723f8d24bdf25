/*
 * Fetches the song catalogue on the IO dispatcher and records the result in shared Compose state.
 * A thrown exception becomes the error text, or a fixed message when the exception has no message.
 */
package com.veltetra.app.ui.karaoke

import androidx.compose.runtime.MutableState
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadKaraokeSongs(
    private val api: CantonApi,
    private val songs: MutableState<List<Song>>,
    private val error: MutableState<String>,
    private val loading: MutableState<Boolean>
) {
    suspend operator fun invoke() {
        try {
            withContext(Dispatchers.IO) {
                fetchSongs(api, songs, error)
            }
        } catch (e: Exception) {
            error.value = e.message ?: "網絡錯誤"
        } finally {
            // Runs after success, HTTP failure or exception alike, so the loading flag never stays
            // set.
            loading.value = false
        }
    }
}

/** Loads the catalogue into [songs], most played first; an HTTP failure goes to [error]. */
internal suspend fun fetchSongs(api: CantonApi, songs: MutableState<List<Song>>, error: MutableState<String>) {
    val r = api.listSongs()
    // A successful response with a null body leaves both songs and error unchanged.
    if (r.isSuccessful) r.body()?.let { list -> songs.value = list.sortedByDescending { it.views } }
    else error.value = "Failed to load ${r.code()}"
}
