/*
 * Renders an icon button that pops the held NavController's back stack when tapped, returning to
 * the previous destination.
 */
package com.veltetra.app.ui.profile

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class FavoritesNavigationIcon(
    private val navController: NavController,
) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = { navController.popBackStack() }) {
            /* filled arrow back */
        }
    }
}
