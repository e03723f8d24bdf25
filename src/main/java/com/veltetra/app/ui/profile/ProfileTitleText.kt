/*
 * Renders a fixed Chinese title in a serif font, colored from the current MaterialTheme
 * onBackground so it follows whichever color scheme is active.
 */
package com.veltetra.app.ui.profile

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily

@Composable
internal fun ProfileTitleText() {
    Text(
        text = "我的",
        color = MaterialTheme.colorScheme.onBackground,
        fontFamily = FontFamily.Serif
    )
}
