/*
 * Adds a play button to a row of top-bar actions, shown only when at least one favorite song
 * exists.
 */
package com.veltetra.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.player.PlayerViewModel

internal class FavoritesTopBarActions(
    private val favSongs: List<Song>,
    private val playerVm: PlayerViewModel,
    private val navController: NavController,
) {
    @Composable
    operator fun RowScope.invoke() {
        if (favSongs.isNotEmpty()) {
            // Plays the favorites as a playlist from index 0, the first song, and then navigates
            // to the "player" route.
            IconButton(onClick = {
                playerVm.playPlaylist(favSongs, 0); navController.navigate("player")
            }) {
                /* filled play arrow */
            }
        }
    }
}
