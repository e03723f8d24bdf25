/*
 * Reuses AboutScreen with the "support" content key and its own title, and the back callback pops
 * the navigation stack.
 */
package com.veltetra.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.veltetra.app.ui.about.AboutScreen

/**
 * 帮助支持
 */
@Composable
internal fun SupportDestination(navController: NavHostController) {
    AboutScreen(
        onNavigateBack = { navController.popBackStack() },
        title = "幫助支援",
        contentKey = "support"
    )

}
