/*
 * Shows the friends screen for its destination. Content extends AnimatedContentScope, so it can
 * only be called from inside an animated scope such as a NavHost destination.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.friends.FriendsScreen

internal class FriendsRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        FriendsScreen(navController = navController)
    }
}
