/*
 * Draws a top-bar button, labelled with a book emoji instead of an icon, that navigates to the
 * assist route when pressed.
 */
package com.veltetra.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/**
 * 頂欄右側助手按鈕
 */
@Composable
internal fun RowScope.TopBarAssistAction(navController: NavController) {
    IconButton(onClick = { navController.navigate("assist") }) {
        Text("\uD83D\uDCDA", fontSize = 22.sp)   // 📚
    }
}
