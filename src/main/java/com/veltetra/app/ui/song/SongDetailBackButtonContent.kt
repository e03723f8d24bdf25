/*
 * Draws a back-arrow icon button that pops the navigation back stack when tapped.
 */
package com.veltetra.app.ui.song

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

@Composable
fun SongDetailBackButtonContent(navController: NavController) {
    // The Boolean from popBackStack is ignored, so a tap with nothing left to pop does nothing.
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}
