/*
 * Provides a top-bar trophy button that navigates to the karaoke ranking route, plus a separate
 * icon composable with its own accessibility description.
 */
package com.veltetra.app.ui.karaoke

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

class KaraokeTopBarActions(
    private val navController: NavController?
) {
    @Composable
    fun RowScope.Content() {
        // With a null controller the button is still shown, but tapping it does nothing.
        IconButton(onClick = { navController?.navigate("karaoke_ranking") }) {
            RankingIcon()
        }
    }
}

@Composable
fun RankingIcon() = Icon(Icons.Filled.EmojiEvents, contentDescription = "K歌排行")
