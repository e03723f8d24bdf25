/*
 * Shows the history screen for this destination, handing over the controller only; neither the
 * animation scope nor any entry argument is read during invoke.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.profile.HistoryScreen

class HistoryDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        HistoryScreen(navController = navController)
    }
}
