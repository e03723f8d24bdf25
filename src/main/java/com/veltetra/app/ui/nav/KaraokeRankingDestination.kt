/*
 * Renders the karaoke ranking screen for this destination with the nav controller; the transition
 * scope and back stack entry parameters satisfy the function type but stay unused.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.karaoke.KaraokeRankingScreen

class KaraokeRankingDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        KaraokeRankingScreen(navController = navController)
    }
}
