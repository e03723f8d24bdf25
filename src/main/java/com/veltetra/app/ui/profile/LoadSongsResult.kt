/*
 * Passes through the repository's suspending song fetch as a Result.
 */
package com.veltetra.app.ui.profile

import com.veltetra.app.data.model.Song
import com.veltetra.app.data.repo.SongRepository

private suspend fun loadSongsResult(): Result<List<Song>> = SongRepository.getSongs()
