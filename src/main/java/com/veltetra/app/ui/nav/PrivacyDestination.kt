/*
 * Reuses AboutScreen with the "privacy" content key and its own title, and the back callback pops
 * the navigation stack.
 */
package com.veltetra.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.veltetra.app.ui.about.AboutScreen

/**
 * 隐私条款
 */
@Composable
internal fun PrivacyDestination(navController: NavHostController) {
    AboutScreen(
        onNavigateBack = { navController.popBackStack() },
        title = "隱私條款",
        contentKey = "privacy"
    )

}
