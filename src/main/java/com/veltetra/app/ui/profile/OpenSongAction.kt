/*
 * Click callback that navigates to the song route built from the held song's id.
 */
package com.veltetra.app.ui.profile

import androidx.navigation.NavController

import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.nav.Routes

internal class OpenSongAction(
    private val navController: NavController,
    private val song: Song,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Routes.song(song.id))
    }
}
