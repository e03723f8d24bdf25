/*
 * Shows the membership screen for its destination and gives it this holder's NavHostController, so
 * the screen can push or pop routes itself.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.membership.MembershipScreen

internal class MembershipRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(it: NavBackStackEntry) {
        MembershipScreen(navController = navController)
    }
}
