/*
 * Implements the composable destination function type by showing the favorites screen with the nav
 * controller, ignoring both the animation scope and the back stack entry's arguments.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.profile.FavoritesScreen

class FavoritesDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        FavoritesScreen(navController = navController)
    }
}
