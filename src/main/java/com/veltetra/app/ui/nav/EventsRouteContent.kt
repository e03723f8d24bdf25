/*
 * Shows the events screen for its destination. The screen gets this holder's NavHostController, so
 * it can push or pop routes itself.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.events.EventsScreen

internal class EventsRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        EventsScreen(navController = navController)
    }
}
