/*
 * Loads the full song list and the lyrics for one song id, writing each into the caller's Compose
 * state only when its request succeeds.
 */
package com.veltetra.app.ui.song

import androidx.compose.runtime.MutableState
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.LyricsResponse
import com.veltetra.app.data.model.Song

suspend fun songDetailFetch(
    api: CantonApi,
    songId: Int,
    songs: MutableState<List<Song>?>,
    song: MutableState<Song?>,
    lyrics: MutableState<LyricsResponse?>
) {
    // Exceptions are not caught here; a throw skips the lyrics call and reaches songDetailLoad.
    val songsResp = api.listSongs()
    if (songsResp.isSuccessful) {
        songs.value = songsResp.body()
        // Stays null when no listed song has songId; the whole list is still stored.
        song.value = songsResp.body()?.find { it.id == songId }
    }

    // Lyrics are requested even when the song list could not be loaded
    val lyricsResp = api.getLyrics(songId)
    // A failed response leaves any earlier lyrics value in place.
    if (lyricsResp.isSuccessful) {
        lyrics.value = lyricsResp.body()
    }
}
