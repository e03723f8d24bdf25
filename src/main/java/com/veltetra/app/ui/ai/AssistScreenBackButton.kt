/*
 * Shows a back-arrow icon button that pops the caller's navigation back stack when tapped.
 */
package com.veltetra.app.ui.ai

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun AssistScreenBackButton(navController: NavController) {
    IconButton(
        onClick = { navController.popBackStack() },
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回") },
    )
}
