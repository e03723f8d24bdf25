/*
 * Renders the artist screen from a URL-encoded artist name argument, giving it the controller for
 * further navigation and a back action that pops the stack.
 */
package com.veltetra.app.ui.nav

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.veltetra.app.ui.discover.ArtistScreen
import java.net.URLDecoder

class ArtistDestination(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable override fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        val artistEnc = entry.arguments?.getString("artistName") ?: ""
        // Decoding reverses percent and plus encoding, so "A%20B" or "A+B" becomes "A B"; a
        // malformed escape makes URLDecoder throw IllegalArgumentException.
        val artist = URLDecoder.decode(artistEnc, "UTF-8")
        ArtistScreen(artistName = artist, navController = navController, onBack = { navController.popBackStack() })
    }
}
