/*
 * Fills a navigation destination with the canton screen, passing only the controller; the
 * transition scope and back stack entry exist to match the function type and go unused.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.canton.CantonScreen

class CantonDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CantonScreen(navController = navController)
    }
}
