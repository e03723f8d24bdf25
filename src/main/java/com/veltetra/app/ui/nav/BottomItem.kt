/*
 * Pairs a navigation route with the label and icon of one bottom bar entry.
 */
package com.veltetra.app.ui.nav

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomItem(
    val route: String,
    val label: String,
    val icon: ImageVector,
)
