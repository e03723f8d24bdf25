/*
 * Navigation entry for forgot-password: ForgotPasswordScreen gets the controller and does its own
 * navigating.
 */
package com.veltetra.app.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.veltetra.app.ui.auth.ForgotPasswordScreen

/**
 * 忘记密码
 */
@Composable
internal fun ForgotPasswordDestination(navController: NavHostController) {
    ForgotPasswordScreen(navController = navController)

}
