/*
 * Holds a message string and, when invoked during composition, draws it as 13 sp text with 12 dp
 * horizontal and 8 dp vertical padding.
 */
package com.veltetra.app.ui.community

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class MessageText(
    private val msg: String,
) {
    @Composable
    operator fun invoke() {
        // inverseOnSurface is the Material 3 color role for content drawn on an inverseSurface
        // background.
        Text(
            msg,
            Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            color = MaterialTheme.colorScheme.inverseOnSurface,
            fontSize = 13.sp,
        )
    }
}
