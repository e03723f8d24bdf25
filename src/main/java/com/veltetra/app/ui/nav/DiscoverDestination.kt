/*
 * Passes the navigation controller straight to DiscoverScreen, which does its own navigating from
 * this entry.
 */
package com.veltetra.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.veltetra.app.ui.discover.DiscoverScreen

@Composable
internal fun DiscoverDestination(navController: NavHostController) {
    DiscoverScreen(navController = navController)

}
