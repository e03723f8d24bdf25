/*
 * Draws a fixed message string as small padded text in the theme's inverse-on-surface colour.
 */
package com.veltetra.app.ui.karaoke

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class KaraokeMessageText(
    private val msg: String
) {
    @Composable
    fun Content() {
        Text(
            text = msg,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.inverseOnSurface,
            fontSize = 13.sp
        )
    }
}
