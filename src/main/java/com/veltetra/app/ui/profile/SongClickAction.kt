/*
 * Navigates to a song's route by its id, as the history row does.
 */
package com.veltetra.app.ui.profile

import androidx.navigation.NavController
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.nav.Routes

private fun SongClickAction(navController: NavController, song: Song) {
    navController.navigate(Routes.song(song.id))
}
