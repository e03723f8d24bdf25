/*
 * Shows the Material filled settings icon tinted brand gold, with a fixed Chinese content
 * description for screen readers to announce.
 */
package com.veltetra.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.veltetra.app.ui.theme.BrandGold

@Composable
internal fun ProfileSettingsIcon() {
    Icon(
        imageVector = Icons.Filled.Settings,
        contentDescription = "設定",
        tint = BrandGold
    )
}
