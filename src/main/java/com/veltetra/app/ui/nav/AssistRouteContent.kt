/*
 * Shows the assist screen for one navigation destination and passes it the shared
 * NavHostController, so that screen can navigate on its own.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.ai.AssistScreen

internal class AssistRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        AssistScreen(navController = navController)
    }
}
