/*
 * Wraps PlayerScreen so that its back callback pops the current entry off the navigation stack.
 */
package com.veltetra.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.veltetra.app.ui.player.PlayerScreen

/**
 * 播放器页
 */
@Composable
internal fun PlayerDestination(navController: NavHostController) {
    PlayerScreen(onBack = { navController.popBackStack() })

}
