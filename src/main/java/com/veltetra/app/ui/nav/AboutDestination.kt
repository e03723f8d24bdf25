/*
 * Shows AboutScreen with its own title and the "about" content key, and the back callback pops the
 * navigation stack.
 */
package com.veltetra.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.veltetra.app.ui.about.AboutScreen

/**
 * 关于粵曲雅集
 */
@Composable
internal fun AboutDestination(navController: NavHostController) {
    AboutScreen(
        onNavigateBack = { navController.popBackStack() },
        title = "關於粵曲雅集",
        contentKey = "about"
    )

}
