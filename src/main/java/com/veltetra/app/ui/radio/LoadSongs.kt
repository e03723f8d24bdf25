/*
 * Fetches songs on the IO dispatcher, stores them in Compose state on success, then clears the
 * loading flag for either result.
 */
package com.veltetra.app.ui.radio

import androidx.compose.runtime.MutableState
import com.veltetra.app.data.model.Song
import com.veltetra.app.data.repo.SongRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadSongs(songs: MutableState<List<Song>>, loading: MutableState<Boolean>) {
    val result = withContext(Dispatchers.IO) { SongRepository.getSongs() }
    // On failure the previous list is kept unchanged.
    result.onSuccess { songs.value = it }
    loading.value = false
}
