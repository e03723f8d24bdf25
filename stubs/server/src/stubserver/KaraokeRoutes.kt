// Part of the stand-in for the app's backend (not the real server): the KTV singing page, the
// karaoke ranking, and the AI teacher's service, which answers questions from the catalogue and
// scores a take from its audio bytes.
package stubserver

import com.google.gson.JsonObject
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/** The app records AAC at 128 kbps: this many bytes make a second of a take. */
private const val BYTES_PER_SECOND = 16_000

/** One scored take of a signed-in user: the song is their latest karaoke start that day, if any. */
data class SungTake(
    val user_id: Int, val song_id: Int?, val total: Int, val parts: Map<String, Int>,
    val time: LocalDateTime = LocalDateTime.now(),
)

private val partNames = mapOf("pitch" to "音準", "rhythm" to "節奏", "emotion" to "感情", "diction" to "咬字")
private val partAdvice = mapOf(
    "pitch" to "跟住伴奏嘅旋律慢慢唱準每個音", "rhythm" to "跟住板眼，每句唱得平穩啲",
    "emotion" to "強弱要有起伏，投入曲中人物", "diction" to "字頭字尾要清楚，唔好吞字",
)

/**
 * The four parts of a take, from its bytes read as 8-bit samples in tenths of a second: pitch from
 * how steady the zero crossings are, rhythm from how steady the loudness is, emotion from the
 * loudness's range, diction from the share of sounded tenths. Null under two seconds.
 */
internal fun scoreTake(audio: ByteArray): Map<String, Int>? {
    if (audio.size < 2 * BYTES_PER_SECOND) return null
    val tenths = audio.toList().chunked(BYTES_PER_SECOND / 10).filter { it.size == BYTES_PER_SECOND / 10 }
    val loud = tenths.map { t -> t.sumOf { abs(it.toInt()) } / t.size.toDouble() }
    val cross = tenths.map { t -> t.zipWithNext().count { (a, b) -> (a < 0) != (b < 0) }.toDouble() }
    fun steadiness(xs: List<Double>): Int {
        val m = xs.average()
        if (m == 0.0) return 0
        return (100 * (1 - sqrt(xs.sumOf { (it - m) * (it - m) } / xs.size) / m)).roundToInt().coerceIn(0, 100)
    }
    return mapOf(
        "pitch" to steadiness(cross), "rhythm" to steadiness(loud),
        "emotion" to (40 + 30 * (loud.max() - loud.min()) / (loud.average() + 1)).roundToInt().coerceIn(0, 100),
        "diction" to 100 * loud.count { it > 8 } / loud.size,
    )
}

/** The bytes of the multipart part [name] of this request, or null. */
private fun Call.filePart(name: String): ByteArray? {
    val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
    if (boundary.isNullOrEmpty()) return null
    return ex.requestBody.readBytes().toString(Charsets.ISO_8859_1).split("--$boundary")
        .firstOrNull { "name=\"$name\"" in it.substringBefore("\r\n\r\n") }
        ?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
}

/** KaraokeRankEntry rows: each user's best take in [period] (week, month, else all), best first. */
internal fun StubServer.ranking(period: String): List<Map<String, Any?>> {
    val today = LocalDate.now()
    val since = when (period) {
        "week" -> today.with(DayOfWeek.MONDAY); "month" -> today.withDayOfMonth(1); else -> LocalDate.MIN
    }.atStartOfDay()
    return takes.filter { !it.time.isBefore(since) }.groupBy { it.user_id }.values
        .map { mine -> mine.maxBy { it.total } to mine.size }
        .sortedWith(compareByDescending<Pair<SungTake, Int>> { it.first.total }.thenBy { it.first.time })
        .mapIndexed { i, (best, count) ->
            val u = users[best.user_id]
            mapOf("rank" to i + 1, "user_id" to best.user_id, "username" to u?.username, "display_name" to u?.display_name,
                "level" to u?.level, "best_score" to best.total, "song_id" to best.song_id,
                "song_title" to songs.firstOrNull { it["id"].asInt == best.song_id }?.get("title")?.asString,
                "sing_count" to count, "score_time" to best.time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))) +
                best.parts
        }
}

private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

/** A catalogue entry as the AI teacher tells it. */
private fun describe(s: JsonObject): String {
    val first = s["lyrics"]?.asString.orEmpty().lines().firstOrNull { it.isNotBlank() }
    return "《${s["title"].asString}》：${s["artist"].asString} 主唱，${s["category"].asString}（${s["difficulty"].asString}）。" +
        s["description"].asString + (first?.let { "頭句「$it」。" } ?: "")
}

internal fun StubServer.karaokeRoutes() {
    // KaraokeRankingResponse: period, count, ranking.
    route("GET", "/canton/api/karaoke/ranking") { c ->
        val period = c.ex.requestURI.query.orEmpty().split('&').firstOrNull { it.startsWith("period=") }
            ?.substringAfter('=').orEmpty().ifEmpty { "all" }
        val rows = ranking(period)
        c.json(mapOf("period" to period, "count" to rows.size, "ranking" to rows))
    }
    // The KTV page: the song's title, lyrics and its karaoke stream (played for the session's user).
    route("GET", "/canton/v3/ktv/([0-9]+)") { c ->
        if (c.user == null) return@route c.send(401, "text/plain; charset=utf-8", "請先登入".toByteArray())
        val song = songs.firstOrNull { it["id"].asInt == c.params[0].toInt() }
            ?: return@route c.send(404, "text/plain; charset=utf-8", "找不到歌曲".toByteArray())
        val title = esc(song["title"].asString)
        val lines = song["lyrics"]?.asString.orEmpty().lines().filter { it.isNotBlank() }
            .joinToString("") { "<p>${esc(it)}</p>" }.ifEmpty { "<p>（暫無歌詞）</p>" }
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body>" +
            "<h1>$title</h1><p>${esc(song["artist"].asString)}</p>" +
            "<audio src=\"/canton/api/songs/${song["id"].asInt}/karaoke_stream\" autoplay controls></audio>$lines</body></html>"
        c.send(200, "text/html; charset=utf-8", html.toByteArray())
    }
    // AISearchResult: the songs whose title, play, singer or a lyric line the question names.
    route("POST", "/canton/v2/ai/api/search") { c ->
        val q = c.arg("q")
        val hits = songs.filter { s ->
            (listOf("title", "sub_category", "artist").map { s[it].asString } + s["lyrics"]?.asString.orEmpty().lines())
                .any { it.trim().length >= 2 && it.trim() in q }
        }.take(3)
        val text = if (hits.isEmpty()) "暫時搵唔到同「$q」有關嘅曲目資料，試下問曲名、名伶或者一句曲詞。"
            else hits.joinToString("\n") { describe(it) }
        c.json(mapOf("query" to q, "answer" to text, "references" to hits.map { it["title"].asString },
            "reply" to mapOf("kind" to if (hits.isEmpty()) "none" else "catalogue", "text" to text, "songs" to hits)))
    }
    // AIScoreResponse: the take's score; a signed-in user's take is saved into the ranking.
    route("POST", "/canton/v2/ai/api/score") { c ->
        val audio = c.filePart("audio") ?: return@route c.json(mapOf("success" to false, "error" to "冇收到錄音"), 400)
        val parts = scoreTake(audio) ?: return@route c.json(mapOf("success" to false, "error" to "錄音太短"), 400)
        val total = maxOf(1, parts.values.sum() / parts.size)
        val tips = parts.filterValues { it < 75 }.mapValues { (k, v) -> "${partNames[k]}得 $v 分：${partAdvice[k]}" }
            .ifEmpty { mapOf("overall" to "總分 $total，四項都穩，保持落去") }
        val u = c.user
        val take = u?.let { SungTake(it.id, quotaDay(c.quotaKey).let { d -> synchronized(d) { d.karaoke.lastOrNull() } }, total, parts) }?.also { takes += it }
        val rank = take?.let { ranking("all").first { it["user_id"] == u.id }["rank"] }
        c.json(mapOf("success" to true, "saved" to (take != null), "rank" to rank?.let { mapOf("rank" to it) },
            "score" to parts + mapOf("total" to total, "duration" to audio.size.toFloat() / BYTES_PER_SECOND, "tips" to tips)))
    }
}
