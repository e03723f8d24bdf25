/*
 * Draws a fixed semibold Chinese label in brand red; the RowScope receiver means it can only be
 * called inside a Row's content.
 */
package com.veltetra.app.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import com.veltetra.app.ui.theme.BrandRed

@Composable
internal fun RowScope.ProfileLogoutText() {
    Text(
        text = "登出",
        color = BrandRed,
        fontWeight = FontWeight.SemiBold
    )
}
