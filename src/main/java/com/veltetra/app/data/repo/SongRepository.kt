package com.veltetra.app.data.repo

import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.Song

/**
 * The song catalogue (GET api/songs), fetched once and kept in memory for every screen.
 * Failures come back in the Result; a failed refresh keeps the earlier list.
 */
object SongRepository {
    @Volatile private var cache: List<Song>? = null

    /** [force] fetches again even when a list is cached (pull to refresh). */
    suspend fun getSongs(force: Boolean = false): Result<List<Song>> {
        if (!force) cache?.let { return Result.success(it) }
        return runCatching {
            val resp = NetworkModule.api.listSongs()
            val body = resp.body()
            if (!resp.isSuccessful || body == null) error("HTTP ${resp.code()}")
            body.also { cache = it }
        }
    }

    /** The cached list, or null before the first successful load. */
    fun peek(): List<Song>? = cache
}
