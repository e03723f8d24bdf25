/*
 * Shows the karaoke screen backed by the player view model, so a song chosen there plays through
 * the same model that is also passed in as model.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.karaoke.KaraokeScreen

class KaraokeDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Taken from the LocalPlayerViewModel composition local at this point in the tree.
        val playerViewModel = LocalPlayerViewModel.current
        KaraokeScreen(
            onPlay = { s -> playerViewModel.playSong(s) },
            navController = navController,
            model = playerViewModel
        )
    }
}
