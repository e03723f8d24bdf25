/*
 * Returns a composable back button that pops the navigation back stack once. Its click handler is
 * remembered per navController, and its icon comes from HistoryButtonIcons.
 */
package com.veltetra.app.ui.profile

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavController

fun HistoryBackButton(navController: NavController): @Composable () -> Unit = {
    val onClick: () -> Unit = remember(navController) { { navController.popBackStack() } }
    IconButton(onClick = onClick, content = HistoryButtonIcons.backArrow)
}
