// Part of the stand-in for the app's backend (not the real server): a song's lyrics and the
// per-user favourite toggle, whose count is the song's likes.
package stubserver

import com.google.gson.JsonObject

private fun StubServer.song(id: String): JsonObject? = songs.firstOrNull { it["id"].asInt == id.toInt() }

internal fun StubServer.libraryRoutes() {
    // LyricsResponse: lyrics, title, artist; a song without lyrics answers 404.
    route("GET", "/canton/api/songs/([0-9]+)/lyrics") { c ->
        val song = song(c.params[0])
        val lyrics = song?.get("lyrics")?.asString.orEmpty()
        if (song == null || lyrics.isBlank()) return@route c.json(mapOf("success" to false, "error" to "暫無歌詞"), 404)
        c.json(mapOf("lyrics" to lyrics, "title" to song["title"].asString, "artist" to song["artist"].asString))
    }
    // Toggles the song in the user's favourites: FavoriteResponse {success, favorited} plus likes.
    route("POST", "/canton/api/song/([0-9]+)/favorite") { c ->
        val u = c.user ?: return@route c.json(mapOf("success" to false, "error" to "請先登入"), 401)
        val song = song(c.params[0]) ?: return@route c.json(mapOf("success" to false, "error" to "找不到歌曲"), 404)
        val id = song["id"].asInt
        val mine = favorites.getOrPut(u.id) { java.util.concurrent.ConcurrentHashMap.newKeySet() }
        val now = if (mine.remove(id)) false else mine.add(id)
        val likes = synchronized(song) {
            (song["likes"].asInt + if (now) 1 else -1).also { song.addProperty("likes", it) }
        }
        c.json(mapOf("success" to true, "favorited" to now, "likes" to likes))
    }
}
