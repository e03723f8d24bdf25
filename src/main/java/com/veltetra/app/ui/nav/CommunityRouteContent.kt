/*
 * Shows the community screen for its navigation destination, handing over the NavHostController
 * this holder was built with so the screen can navigate itself.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.community.CommunityScreen

internal class CommunityRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        CommunityScreen(navController = navController)
    }
}
