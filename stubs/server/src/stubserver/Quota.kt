// Part of the stand-in for the app's backend (not the real server): the free plan's daily quota
// that the app's texts state (PlayerViewModel: 50 songs and 3 karaoke a day; paid plans have no
// limit). It is counted per user, or per client address without a session, and per day; past it
// the server answers HTTP 403.
package stubserver

import java.time.LocalDate

const val FREE_SONGS_PER_DAY = 50
const val FREE_KARAOKE_PER_DAY = 3

/** One client's day: the songs it has streamed and the songs whose karaoke it has started. */
class QuotaDay {
    val songs = mutableSetOf<Int>()
    val karaoke = mutableListOf<Int>()
}

/** Whose quota a request spends: its user, else its client address. */
internal val Call.quotaKey: String
    get() = user?.let { "user:${it.id}" } ?: "client:${ex.remoteAddress.address.hostAddress}"

/** The free plan (and a guest) is limited; a stored paid plan (PAID_PLANS) is not. */
internal val Call.onFreePlan: Boolean get() = user?.subscription_plan !in PAID_PLANS

/** Today's use of [key]. */
internal fun StubServer.quotaDay(key: String): QuotaDay = quota.getOrPut("$key@${LocalDate.now()}") { QuotaDay() }

/** A song's stream may start: one already streamed today is free again, a new one spends a song. */
internal fun Call.maySpendSong(songId: Int): Boolean {
    val day = server.quotaDay(quotaKey)
    return synchronized(day) {
        songId in day.songs || !onFreePlan || day.songs.size < FREE_SONGS_PER_DAY && day.songs.add(songId)
    }
}

/** A karaoke stream plays only for a song whose karaoke this client started today. */
internal fun Call.startedKaraoke(songId: Int): Boolean =
    server.quotaDay(quotaKey).let { synchronized(it) { songId in it.karaoke } }

internal fun StubServer.quotaRoutes() {
    // KaraokeStartResponse: success, remaining (-1 without a limit), error, limit, has_karaoke.
    route("POST", "/canton/api/karaoke/start") { c ->
        val song = songs.firstOrNull { it["id"].asString == c.arg("song_id") }
        if (song == null || song["has_karaoke"]?.asBoolean != true) {
            return@route c.json(mapOf("success" to false, "error" to "呢首歌未有伴奏", "has_karaoke" to false), 404)
        }
        val day = quotaDay(c.quotaKey)
        val free = c.onFreePlan
        val used = synchronized(day) {
            if (free && day.karaoke.size >= FREE_KARAOKE_PER_DAY) null else day.karaoke.apply { add(song["id"].asInt) }.size
        }
        if (used == null) {
            c.json(mapOf("success" to false, "remaining" to 0, "limit" to FREE_KARAOKE_PER_DAY,
                "error" to "今日免費唱K次數已用完（每日 $FREE_KARAOKE_PER_DAY 次）"), 403)
        } else {
            val limit = if (free) FREE_KARAOKE_PER_DAY else 0
            c.json(mapOf("success" to true, "remaining" to if (free) limit - used else -1, "limit" to limit))
        }
    }
}
