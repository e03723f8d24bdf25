// Part of the stand-in for the app's backend (not the real server): events that users create and
// register for, split into upcoming and past by date, with the free plan's registration quota.
package stubserver

import java.time.LocalDate
import java.util.concurrent.atomic.AtomicInteger

/** A free-plan user may hold this many registrations for upcoming events at once. */
const val FREE_EVENT_QUOTA = 2

/** An event as stored; [registrants] holds user ids. */
class StubEvent(
    val id: Int,
    val creatorId: Int,
    val fields: Map<String, String>,
    val organizer: String,
    val registrants: MutableSet<Int> = mutableSetOf(),
) {
    val date: String get() = fields["event_date"].orEmpty()
    val max: Int get() = fields["max_participants"]?.toIntOrNull() ?: 0
    fun upcoming() = date.take(10) >= LocalDate.now().toString()

    /** EventModel as [userId] sees it. */
    fun model(userId: Int?) = mapOf(
        "id" to id, "title" to fields["title"], "description" to fields["description"].orEmpty(),
        "event_type" to fields["event_type"].orEmpty(), "location" to fields["location"].orEmpty(),
        "event_date" to date, "organizer" to organizer, "max_participants" to max,
        "current_participants" to registrants.size, "is_online" to (fields["is_online"] == "true"),
        "online_link" to fields["online_link"].orEmpty(), "is_registered" to (userId in registrants),
    )
}

/** EventActionResponse: success, already, message, error. */
data class EventReply(val success: Boolean = false, val already: Boolean = false, val message: String? = null, val error: String? = null)

private val eventSeq = AtomicInteger()

internal fun StubServer.eventRoutes() {
    // EventsListResponse: upcoming soonest first (today counts as upcoming), past latest first.
    route("GET", "/canton/api/events") { c ->
        val uid = c.user?.id
        val (up, past) = events.values.partition { it.upcoming() }
        c.json(mapOf(
            "upcoming" to up.sortedBy { it.date }.map { it.model(uid) },
            "past" to past.sortedByDescending { it.date }.map { it.model(uid) },
        ))
    }
    route("POST", "/canton/api/events/create") { c ->
        val u = c.user
        when {
            u == null -> c.json(mapOf("success" to false, "error" to "請先登入"), 401)
            c.arg("title").isEmpty() -> c.json(mapOf("success" to false, "error" to "請填寫活動名稱"))
            !c.arg("event_date").matches(Regex("\\d{4}-\\d{2}-\\d{2}(T\\d{2}:\\d{2})?")) ->
                c.json(mapOf("success" to false, "error" to "請揀活動日期"))
            else -> {
                val e = StubEvent(eventSeq.incrementAndGet(), u.id, c.body.mapValues { it.value.trim() },
                    u.display_name.ifBlank { u.username })
                events[e.id] = e
                c.json(mapOf("success" to true, "event_id" to e.id, "event" to e.model(u.id)))
            }
        }
    }
    route("POST", "/canton/api/event/(\\d+)/(register|cancel)") { c ->
        val u = c.user
        val e = events[c.params[0].toInt()]
        if (u == null) return@route c.json(EventReply(error = "請先登入"), 401)
        if (e == null) return@route c.json(EventReply(error = "搵唔到呢個活動"), 404)
        synchronized(events) {
            val held = events.values.count { it.upcoming() && u.id in it.registrants }
            when {
                c.params[1] == "cancel" ->
                    if (e.registrants.remove(u.id)) c.json(EventReply(true, message = "已取消報名"))
                    else c.json(EventReply(error = "你未報名呢個活動"), 400)
                u.id in e.registrants -> c.json(EventReply(true, already = true, message = "你已經報咗名"))
                !e.upcoming() -> c.json(EventReply(error = "活動已經完結"), 400)
                e.max > 0 && e.registrants.size >= e.max -> c.json(EventReply(error = "名額已滿"), 409)
                c.onFreePlan && held >= FREE_EVENT_QUOTA ->
                    c.json(EventReply(error = "免費會員最多同時報名 $FREE_EVENT_QUOTA 個活動，升級會員可以無限報名"), 403)
                else -> { e.registrants += u.id; c.json(EventReply(true, message = "報名成功")) }
            }
        }
    }
}
