package com.veltetra.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.veltetra.app.ui.nav.CantonNavHost
import com.veltetra.app.ui.nav.LocalPlayerViewModel
import com.veltetra.app.ui.player.PlayerViewModel

/** The app's root: one PlayerViewModel for every page, then the navigation shell. */
@Composable
fun App() {
    val playerViewModel: PlayerViewModel = viewModel()
    CompositionLocalProvider(LocalPlayerViewModel provides playerViewModel) {
        CantonNavHost()
    }
}
