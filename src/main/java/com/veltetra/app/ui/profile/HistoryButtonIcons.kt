package com.veltetra.app.ui.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * The icon contents of the history page's buttons, each created once: the back arrow
 * (HistoryBackButton) and the clear icon (HistoryTopBarActions).
 */
internal object HistoryButtonIcons {
    val backArrow: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = MaterialTheme.colorScheme.onBackground)
    }

    val clearHistory: @Composable () -> Unit = {
        Icon(Icons.Filled.DeleteSweep, contentDescription = "清空播放記錄", tint = MaterialTheme.colorScheme.onBackground)
    }
}
