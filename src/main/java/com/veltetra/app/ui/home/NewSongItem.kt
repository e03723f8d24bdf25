/*
 * Renders one entry of the new-songs row as a SongCard, looked up by its index in the shared list.
 */
package com.veltetra.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import com.veltetra.app.data.model.Song

@Composable
internal fun LazyItemScope.NewSongItem(
    items: List<Song>,
    navController: NavController,
    index: Int
) {
    val song = items[index]
    // remember, keyed on navController and song, keeps the same open action across recompositions
    // and builds a new one only when either key changes.
    SongCard(song, remember(navController, song) { NewSongOpenAction(navController, song) })
}
