/*
 * Renders the article screen for a back stack entry, reading its article id argument and wiring
 * the back action to pop the navigation stack.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.discover.ArticleScreen

class ArticleDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A null arguments bundle or a missing key both fall back to an empty id.
        val articleId = entry.arguments?.getString("articleId") ?: ""
        ArticleScreen(articleId = articleId, onBack = { navController.popBackStack() })
    }
}
