// Part of the stand-in for the app's backend (not the real server): song streams (a generated
// tone per song as 16-bit PCM WAV, with byte ranges, within the daily quota of Quota.kt) and the
// play counter.
package stubserver

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/** [seconds] of a sine tone whose pitch follows the song id; karaoke plays an octave lower. */
internal fun toneWav(songId: Int, karaoke: Boolean, seconds: Int = 30, rate: Int = 8000): ByteArray {
    val hz = (220.0 + songId * 20) / (if (karaoke) 2 else 1)
    val samples = seconds * rate
    val buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
    buf.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray())
        .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
        .put("data".toByteArray()).putInt(samples * 2)
    for (i in 0 until samples) buf.putShort((sin(2 * PI * hz * i / rate) * 8000).toInt().toShort())
    return buf.array()
}

internal fun StubServer.streamRoutes() {
    route("GET", "/canton/api/songs/([0-9]+)/(stream|karaoke_stream)") { c ->
        val song = songs.firstOrNull { it["id"].asInt == c.params[0].toInt() }
        val flag = if (c.params[1] == "stream") "has_audio" else "has_karaoke"
        if (song == null || song[flag]?.asBoolean != true) return@route c.json(mapOf("success" to false, "error" to "沒有音源"), 404)
        val id = song["id"].asInt
        val allowed = if (c.params[1] == "stream") c.maySpendSong(id) else c.startedKaraoke(id)
        if (!allowed) return@route c.json(mapOf("success" to false, "error" to "今日免費額度已用完"), 403)
        val wav = toneWav(song["id"].asInt, karaoke = c.params[1] != "stream")
        val from = c.ex.requestHeaders.getFirst("Range")?.let { Regex("bytes=([0-9]+)-").find(it) }
            ?.groupValues?.get(1)?.toInt()?.coerceAtMost(wav.size - 1)
        c.ex.responseHeaders.set("Accept-Ranges", "bytes")
        if (from == null) return@route c.send(200, "audio/wav", wav)
        c.ex.responseHeaders.set("Content-Range", "bytes $from-${wav.size - 1}/${wav.size}")
        c.send(206, "audio/wav", wav.copyOfRange(from, wav.size))
    }
    // Counts a play on the song's views.
    route("POST", "/canton/api/song/([0-9]+)/play") { c ->
        val song = songs.firstOrNull { it["id"].asInt == c.params[0].toInt() }
            ?: return@route c.json(mapOf("success" to false, "error" to "找不到歌曲"), 404)
        synchronized(song) { song.addProperty("views", song["views"].asInt + 1) }
        c.json(mapOf("success" to true))
    }
}
