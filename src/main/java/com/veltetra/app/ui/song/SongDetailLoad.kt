/*
 * Runs songDetailFetch on the IO dispatcher and turns its outcome into the error and loading state
 * the screen reads.
 */
package com.veltetra.app.ui.song

import androidx.compose.runtime.MutableState
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.LyricsResponse
import com.veltetra.app.data.model.Song
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun songDetailLoad(
    api: CantonApi,
    songId: Int,
    songs: MutableState<List<Song>?>,
    song: MutableState<Song?>,
    lyrics: MutableState<LyricsResponse?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    try {
        withContext(Dispatchers.IO) {
            songDetailFetch(api, songId, songs, song, lyrics)
        }
    } catch (e: Exception) {
        // Only thrown exceptions set error; unsuccessful HTTP responses leave it unchanged, and
        // the message itself may be null.
        error.value = e.message
    } finally {
        // Cleared in finally, so loading ends after success and failure alike.
        loading.value = false
    }
}
