package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.live.LiveBroadcastScreen
import com.veltetra.app.ui.live.NativeRtmpLiveScreen

internal class NativeRtmpLiveRouteContent(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Defaults apply only when the argument is absent. Supplied values arrive already decoded
        // by navigation.
        val title = entry.arguments?.getString("title") ?: "鏡頭直播"
        val type = entry.arguments?.getString("type") ?: "演唱"
        // When the phone camera cannot be started, the web broadcaster takes over this page.
        var web by rememberSaveable { mutableStateOf(false) }
        if (web) {
            LiveBroadcastScreen(title = title, streamType = type, onBack = { navController.popBackStack() })
            return
        }
        NativeRtmpLiveScreen(
            title = title,
            streamType = type,
            onBack = { navController.popBackStack() },
            onWebBroadcast = { web = true },
        )
    }
}
