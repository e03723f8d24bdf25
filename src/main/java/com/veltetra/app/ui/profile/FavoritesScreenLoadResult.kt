/*
 * Loads the favorites screen's song list from SongRepository as a Result.
 */
package com.veltetra.app.ui.profile

import com.veltetra.app.data.model.Song
import com.veltetra.app.data.repo.SongRepository

suspend fun favoritesScreenLoadResult(): Result<List<Song>> = SongRepository.getSongs()
