/*
 * Passes the navigation controller to RegisterScreen, so that screen makes any route changes away
 * from registration.
 */
package com.veltetra.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.veltetra.app.ui.auth.RegisterScreen

/**
 * 注册
 */
@Composable
internal fun RegisterDestination(navController: NavHostController) {
    RegisterScreen(navController = navController)

}
