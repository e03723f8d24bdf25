/*
 * Click callback that launches a coroutine to toggle the song's favorite in preferences, then
 * removes the song's id from the shared favorite-id state.
 */
package com.veltetra.app.ui.profile

import android.content.Context

import androidx.compose.runtime.MutableState

import com.veltetra.app.data.model.Song
import com.veltetra.app.util.PrefsManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ToggleFavoriteAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val song: Song,
    private val favIdsState: MutableState<Set<Int>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            PrefsManager.toggleFavorite(context, song.id)
            // Assigns a new set rather than changing the old one, so readers of the state see the
            // change.
            favIdsState.value -= song.id
        }
    }
}
