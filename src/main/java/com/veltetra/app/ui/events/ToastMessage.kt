/*
 * Draws a toast's text with padding, at 13 sp, in the theme's inverseOnSurface color.
 */
package com.veltetra.app.ui.events

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ToastMessage(private val msg: String) {
    @Composable
    operator fun invoke() {
        // That color is paired with inverseSurface, a background this code does not draw itself.
        Text(msg, modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.inverseOnSurface, fontSize = 13.sp)
    }
}
