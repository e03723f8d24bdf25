/*
 * Passes the navigation controller to LoginScreen, so that screen makes any route changes away
 * from login.
 */
package com.veltetra.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.veltetra.app.ui.auth.LoginScreen

/**
 * 登录
 */
@Composable
internal fun LoginDestination(navController: NavHostController) {
    LoginScreen(navController = navController)

}
