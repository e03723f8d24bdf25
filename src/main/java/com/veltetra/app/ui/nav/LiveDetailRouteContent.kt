/*
 * Opens the detail screen for one live stream, taking its id from the back-stack entry.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.live.LiveDetailScreen

internal class LiveDetailRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // A missing argument bundle gives 0 here, and Bundle.getInt also returns 0 for an absent
        // key.
        val streamId = entry.arguments?.getInt("streamId") ?: 0
        LiveDetailScreen(
            streamId = streamId,
            onBack = { navController.popBackStack() },
        )
    }
}
