package com.veltetra.app.ui.home

import com.veltetra.app.data.model.Song
import com.veltetra.app.data.repo.SongRepository

/**
 * Pass-through; failures come back in the Result, not as exceptions.
 */
private suspend fun loadSongs(force: Boolean): Result<List<Song>> =
    SongRepository.getSongs(force = force)
