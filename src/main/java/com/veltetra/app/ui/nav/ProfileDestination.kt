/*
 * Passes the navigation controller to ProfileScreen, which makes any route changes away from this
 * entry.
 */
package com.veltetra.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.veltetra.app.ui.profile.ProfileScreen

@Composable
internal fun ProfileDestination(navController: NavHostController) {
    ProfileScreen(navController = navController)

}
