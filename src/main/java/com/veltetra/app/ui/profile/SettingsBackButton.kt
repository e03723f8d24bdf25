/*
 * Renders a gold back arrow that pops the navigation back stack.
 */
package com.veltetra.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.veltetra.app.ui.theme.BrandGold

@Composable
private fun SettingsBackButton(navController: NavController) {
    // popBackStack returns to the previous destination rather than to a fixed route.
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.Outlined.ArrowBack, null, tint = BrandGold)
    }
}
