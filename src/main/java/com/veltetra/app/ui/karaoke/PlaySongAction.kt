/*
 * Packages one song's play request as a no-argument click callback that delegates to playSong.
 */
package com.veltetra.app.ui.karaoke

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.model.Song
import kotlinx.coroutines.CoroutineScope

class PlaySongAction(
    private val song: Song,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val toast: MutableState<String?>,
    private val api: CantonApi
) : () -> Unit {
    override fun invoke() {
        // Messages from playSong are shown by writing them into the shared toast state.
        playSong(navController, scope, { toast.value = it }, api, song)
    }
}
