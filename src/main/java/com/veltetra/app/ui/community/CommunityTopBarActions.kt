/*
 * Adds a microphone-emoji icon button to the community top bar that navigates to the
 * karaoke_ranking route.
 */
package com.veltetra.app.ui.community

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

/** TopAppBar actions — karaoke ranking shortcut. */
@Composable
internal fun RowScope.CommunityTopBarActions(navController: NavController) {
    // Keyed on navController, so the same click lambda is kept across recompositions and is
    // rebuilt only when the controller changes.
    val karaokeRanking = remember(navController) { { navController.navigate("karaoke_ranking") } }
    IconButton(onClick = karaokeRanking) {
        Text("🎤", fontSize = 16.sp)
    }
}
