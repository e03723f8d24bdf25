/*
 * Shows the live list and turns its callbacks into pushes onto the back stack.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.live.LiveScreen

internal class LiveRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        // A chosen stream id goes to the detail route; a new broadcast's title and type go to the
        // native broadcast route.
        LiveScreen(
            onOpenLive = { liveId -> navController.navigate(Routes.liveDetail(liveId)) },
            onStart = { title, type ->
                navController.navigate(Routes.liveNative(title, type))
            },
        )
    }
}
