package com.veltetra.app.ui.nav

import androidx.compose.runtime.compositionLocalOf
import com.veltetra.app.ui.player.PlayerViewModel

// Temporary (branch player): CantonNavHost.kt declares the real one once ui/nav is in the build.
val LocalPlayerViewModel = compositionLocalOf<PlayerViewModel> { throw IllegalStateException("PlayerViewModel not provided") }
