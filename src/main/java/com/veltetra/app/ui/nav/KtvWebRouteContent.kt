package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.karaoke.KtvWebScreen

internal class KtvWebRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing songId argument falls back to 0, which KtvWebScreen receives as its starting
        // song.
        val songId = entry.arguments?.getInt("songId") ?: 0
        // Navigation has already decoded the title, so a '+' or '%' in it stays as it is.
        val title = entry.arguments?.getString("title") ?: ""
        KtvWebScreen(
            initialSongId = songId,
            initialTitle = title,
            onBack = { navController.popBackStack() },
        )
    }
}
