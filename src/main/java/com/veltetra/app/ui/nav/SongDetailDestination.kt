/*
 * Shows song detail for the integer songId argument of the back stack entry, handing the nav
 * controller to the screen.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.song.SongDetailScreen

class SongDetailDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Bundle.getInt already yields 0 for a missing key, so the fallback only covers a null
        // arguments bundle; both cases pass id 0.
        val songId = entry.arguments?.getInt("songId") ?: 0
        SongDetailScreen(songId = songId, navController = navController)
    }
}
