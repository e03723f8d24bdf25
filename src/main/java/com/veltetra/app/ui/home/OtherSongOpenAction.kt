/*
 * A click action that navigates to the page Routes.song builds from the captured song's id. It
 * holds no other state besides the controller and song.
 */
package com.veltetra.app.ui.home

import androidx.navigation.NavController
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.nav.Routes

internal class OtherSongOpenAction(
    private val navController: NavController,
    private val song: Song
) : () -> Unit {
    override fun invoke() {
        navController.navigate(Routes.song(song.id))
    }
}
