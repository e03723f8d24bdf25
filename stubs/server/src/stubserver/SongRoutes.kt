// Part of the stand-in for the app's backend (not the real server): the song catalogue, read
// from the class-path resource stubserver/songs.json.
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal fun loadSongs(): List<JsonObject> =
    StubServer::class.java.getResourceAsStream("/stubserver/songs.json")!!.reader(Charsets.UTF_8).use { r ->
        JsonParser.parseReader(r).asJsonArray.map { it.asJsonObject }
    }

internal fun StubServer.songRoutes() {
    // A bare JSON array of Song objects.
    route("GET", "/canton/api/songs") { c -> c.json(songs) }
}
