package com.veltetra.app.ui.canton

import androidx.navigation.NavController
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.nav.Routes

/**
 * Opens the detail screen of the given song.
 */
internal fun NavigateToSong(navController: NavController, song: Song) {
    // Only the song's id goes into the route.
    navController.navigate(Routes.song(song.id))
}
