/*
 * Shows a back arrow icon button that calls onBack on click; the icon mirrors for right-to-left
 * layouts and has no content description.
 */
package com.veltetra.app.ui.live

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun LiveDetailBackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) }
    )
}
