/*
 * Flips a song's favorite status in local preferences and, for logged-in users, also sends it to
 * the server; only the local result drives the icon.
 */
package com.veltetra.app.ui.song

import android.content.Context
import androidx.compose.runtime.MutableState
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.model.Song
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun toggleFavoriteSong(
    ctx: Context,
    song: Song,
    favorited: MutableState<Boolean>,
    api: CantonApi
) {
    // Always try PrefsManager (works for guests too)
    try {
        // If toggleFavorite throws, favorited keeps its old value and the server call below still
        // runs.
        favorited.value = PrefsManager.toggleFavorite(ctx, song.id)
    } catch (_: Exception) {}

    // Only call server API if logged in
    if (SessionManager.isLoggedIn()) {
        // Errors and the server response are both discarded, so the local state is never
        // reconciled with the server.
        try { withContext(Dispatchers.IO) { favoriteSongRequest(api, song) } } catch (_: Exception) {}
    }
}
