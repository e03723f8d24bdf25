/*
 * Shows the radio screen for its destination, passing it the NavHostController supplied when this
 * holder was constructed, so it can navigate itself.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.radio.RadioScreen

internal class RadioRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        RadioScreen(navController = navController)
    }
}
