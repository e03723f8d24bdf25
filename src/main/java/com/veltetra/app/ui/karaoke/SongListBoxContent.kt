/*
 * Shows a padded, full-size box holding one of three states: a loading indicator, an empty or
 * error message, or a lazy list of songs. Each row is drawn by the caller's songItem lambda. An
 * optional toast is laid over the bottom centre, and the caller's decay callback runs while it is
 * shown.
 */
package com.veltetra.app.ui.karaoke

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.common.CenterLoading
import com.veltetra.app.ui.common.EmptyState

@Composable
fun SongListBoxContent(
    paddingValues: PaddingValues,
    songs: List<Song>,
    loading: Boolean,
    toast: String?,
    errorText: String?,
    onToastDecay: suspend () -> Unit,
    songItem: @Composable (Song) -> Unit
) {
    Box(modifier = Modifier.padding(paddingValues).fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Branch order matters: while loading is true, the spinner replaces the list even if songs
        // is non-empty.
        when {
            loading -> CenterLoading()
            // A null errorText falls back to the built-in placeholder text.
            songs.isEmpty() -> EmptyState(errorText ?: "暫無歌曲可唱")
            else -> LazyColumn {
                // Keying by id keeps row state when songs are reordered. Duplicate ids make
                // LazyColumn throw.
                items(songs, key = { it.id }) { song ->
                    songItem(song)
                }
            }
        }

        // Toast shown at the bottom until the effect clears it
        toast?.let { toastMsg ->
            Surface(
                modifier = Modifier.align(Alignment.BottomCenter).padding(16.dp),
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.inverseSurface
            ) {
                KaraokeMessageText(toastMsg).Content()
            }
            // Keyed on the message text: a different message cancels and restarts the effect, but
            // the same text again does not.
            LaunchedEffect(toastMsg) { onToastDecay() }
        }
    }
}
