package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.karaoke.KtvWebScreen
import java.net.URLDecoder

internal class KtvWebRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing songId argument falls back to 0, which KtvWebScreen receives as its starting
        // song.
        val songId = entry.arguments?.getInt("songId") ?: 0
        // URLDecoder also turns any '+' into a space.
        val title = URLDecoder.decode(entry.arguments?.getString("title") ?: "", "UTF-8")
        KtvWebScreen(
            initialSongId = songId,
            initialTitle = title,
            onBack = { navController.popBackStack() },
        )
    }
}
