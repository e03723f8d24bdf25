/*
 * Shows the stream label with its number in the theme's onBackground color and a serif font;
 * streamId 42 reads "直播 #42".
 */
package com.veltetra.app.ui.live

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

@Composable
internal fun LiveDetailTitle(streamId: Int) {
    Text(
        text = "直播 #$streamId",
        color = MaterialTheme.colorScheme.onBackground,
        fontFamily = FontFamily.Serif
    )
}
