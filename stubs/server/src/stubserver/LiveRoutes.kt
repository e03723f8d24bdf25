// Part of the stand-in for the app's backend (not the real server): live rooms (external-encoder
// rooms and camera streams), their viewers and chat, the free-plan quota for opening rooms, and an
// RTMP ingest that accepts the encoders' TCP connections without decoding them (so its HLS
// playlists list no segments).
package stubserver

import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

/** A room as the app's LiveStream reads it; [status] is created, live or ended. */
data class LiveRoom(
    val id: Int,
    val title: String,
    val stream_type: String,
    val streamer_id: Int,
    val streamer_name: String,
    val price: Double,
    val hls_url: String,
    @Transient val stream_key: String,
    @Transient val opened: LocalDate = LocalDate.now(),
    var status: String = "created",
    var start_time: String = "",
    var viewers: Int = 0,
    val cover_image: String = "",
    val likes: Int = 0,
)

/** ServerChatMessage: id, user, content, time. */
data class LiveChat(val id: Int, val user: String, val content: String, val time: String)

/** The live area's state; [reset] forgets it. The RTMP ingest starts on first use. */
class LiveState {
    val rooms = ConcurrentHashMap<Int, LiveRoom>()
    val chats = ConcurrentHashMap<Int, MutableList<LiveChat>>()
    val nextId = AtomicInteger(1)
    /** Open encoder connections on the ingest. */
    val pushes: MutableList<Socket> = CopyOnWriteArrayList()

    /** RTMP's port 1935 when free, any free port otherwise. */
    val ingest: ServerSocket by lazy {
        val loopback = InetAddress.getLoopbackAddress()
        (runCatching { ServerSocket(1935, 50, loopback) }.getOrNull() ?: ServerSocket(0, 50, loopback)).also { server ->
            thread(isDaemon = true, name = "rtmp-ingest") {
                while (!server.isClosed) {
                    val socket = runCatching { server.accept() }.getOrNull() ?: break
                    pushes += socket
                    log.info("RTMP push connected from ${socket.remoteSocketAddress}")
                    thread(isDaemon = true) {
                        runCatching { socket.getInputStream().use { while (it.read(ByteArray(8192)) >= 0) Unit } }
                        pushes -= socket
                        log.info("RTMP push from ${socket.remoteSocketAddress} ended")
                    }
                }
            }
        }
    }

    fun reset() {
        rooms.clear(); chats.clear(); nextId.set(1)
    }
}

/** Rooms a plan may open a day, as the create dialog states: free 1, 知音 60, 名伶 no limit. */
private fun dailyRooms(u: StubUser): Int? = when (u.subscription_plan) {
    PLAN_ZHIYIN -> 60
    PLAN_MINGLING -> null
    else -> 1
}

private fun StubServer.openRoom(u: StubUser, title: String, type: String, price: Double): LiveRoom? {
    val quota = dailyRooms(u)
    val today = live.rooms.values.count { it.streamer_id == u.id && it.opened == LocalDate.now() }
    if (quota != null && today >= quota) return null
    val key = UUID.randomUUID().toString().replace("-", "")
    val room = LiveRoom(live.nextId.getAndIncrement(), title, type, u.id, u.display_name.ifBlank { u.username },
        price, "$baseUrl/canton/hls/$key.m3u8", key)
    live.rooms[room.id] = room
    return room
}

private fun LiveRoom.goLive() {
    status = "live"; start_time = LocalDateTime.now().withNano(0).toString()
}

private const val QUOTA_TEXT = "今日直播額度已用完（免費每日 1 次，知音 60 次，名伶無限）"

internal fun StubServer.liveRoutes() {
    route("GET", "/canton/api/live/list") { c ->
        val rooms = live.rooms.values.filter { it.status == "live" }.sortedBy { it.id }
        c.json(mapOf("live" to rooms, "count" to rooms.size))
    }
    // An external-encoder room: created here, live once api/live/start hands out its key.
    route("POST", "/canton/api/live/create") { c ->
        val u = c.user ?: return@route c.json(mapOf("success" to false, "msg" to "請先登入"), 401)
        val title = c.arg("title").ifEmpty { return@route c.json(mapOf("success" to false, "msg" to "請輸入直播標題")) }
        val room = openRoom(u, title, c.arg("category"), c.arg("price").toDoubleOrNull() ?: 0.0)
            ?: return@route c.json(mapOf("success" to false, "msg" to QUOTA_TEXT))
        c.json(mapOf("success" to true, "liveId" to room.id))
    }
    route("POST", "/canton/api/live/start") { c ->
        val room = live.rooms[c.arg("liveId").toIntOrNull() ?: -1]
        when {
            room == null -> c.json(SimpleReply(error = "找不到直播"), 404)
            room.streamer_id != c.user?.id -> c.json(SimpleReply(error = "只有主播可以開台"), 403)
            room.status == "ended" -> c.json(SimpleReply(error = "直播已經結束"))
            else -> {
                room.goLive()
                c.json(SimpleReply(success = true, message = room.stream_key))
            }
        }
    }
    // A camera stream: live at once, pushed to the ingest.
    route("POST", "/canton/api/live/v4/start") { c ->
        val u = c.user ?: return@route c.json(mapOf("success" to false, "error" to "請先登入"), 401)
        val room = openRoom(u, c.arg("stream_title").ifEmpty { "鏡頭直播" }, c.arg("stream_type"), 0.0)
            ?: return@route c.json(mapOf("success" to false, "error" to QUOTA_TEXT))
        room.goLive()
        c.json(mapOf("success" to true, "stream_id" to room.id, "stream_key" to room.stream_key, "title" to room.title,
            "rtmp_url" to "rtmp://127.0.0.1:${live.ingest.localPort}/live/${room.stream_key}", "hls_url" to room.hls_url))
    }
    route("POST", "/canton/api/live(?:/v4)?/([0-9]+)/end") { c ->
        val room = live.rooms[c.params[0].toInt()]
        when {
            room == null -> c.json(SimpleReply(error = "找不到直播"), 404)
            room.streamer_id != c.user?.id -> c.json(SimpleReply(error = "只有主播可以收台"), 403)
            else -> {
                room.status = "ended"
                c.json(SimpleReply(success = true, message = "直播已經結束"))
            }
        }
    }
    route("GET", "/canton/api/live/v4/([0-9]+)/status") { c ->
        val room = live.rooms[c.params[0].toInt()] ?: return@route c.json(SimpleReply(error = "找不到直播"), 404)
        c.json(mapOf("success" to true, "message" to room.status, "viewers" to room.viewers))
    }
    route("POST", "/canton/api/live/([0-9]+)/viewers") { c ->
        val room = live.rooms[c.params[0].toInt()] ?: return@route c.json(SimpleReply(error = "找不到直播"), 404)
        synchronized(room) {
            when (c.arg("action")) {
                "join" -> room.viewers++
                "leave" -> room.viewers = (room.viewers - 1).coerceAtLeast(0)
            }
        }
        c.json(mapOf("success" to true, "viewers" to room.viewers))
    }
    route("GET", "/canton/api/live/([0-9]+)/chat/history") { c ->
        c.json(mapOf("messages" to live.chats[c.params[0].toInt()].orEmpty()))
    }
    route("POST", "/canton/api/live/([0-9]+)/chat") { c ->
        val u = c.user ?: return@route c.json(SimpleReply(error = "請先登入"), 401)
        val id = c.params[0].toInt()
        if (live.rooms[id] == null) return@route c.json(SimpleReply(error = "找不到直播"), 404)
        val content = c.arg("content").ifEmpty { return@route c.json(SimpleReply(error = "訊息唔可以係空")) }
        val chat = live.chats.getOrPut(id) { CopyOnWriteArrayList() }
        val msg = synchronized(chat) {
            LiveChat(chat.size + 1, u.display_name.ifBlank { u.username }, content, LocalDateTime.now().withNano(0).toString())
                .also { chat += it }
        }
        c.json(msg)
    }
    // The stand-in does not transcode: a live playlist without segments, closed once the room ends.
    route("GET", "/canton/hls/([0-9a-f]+)\\.m3u8") { c ->
        val room = live.rooms.values.firstOrNull { it.stream_key == c.params[0] }
            ?: return@route c.send(404, "text/plain", "no such stream".toByteArray())
        val end = if (room.status == "ended") "#EXT-X-ENDLIST\n" else ""
        c.send(200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n$end".toByteArray())
    }
    // The web broadcaster's page, for the signed-in host; the stand-in page only asks for the camera.
    route("GET", "/canton/v3/live/broadcast") { c ->
        val u = c.user ?: return@route c.send(401, "text/plain; charset=utf-8", "請先登入".toByteArray())
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>鏡頭直播</title></head><body>" +
            "<p>${u.display_name.ifBlank { u.username }}：網頁開播（stand-in: nothing is broadcast）</p><video id=\"v\" autoplay muted></video>" +
            "<script>navigator.mediaDevices.getUserMedia({video:true,audio:true}).then(s=>{document.getElementById('v').srcObject=s})</script></body></html>"
        c.send(200, "text/html; charset=utf-8", html.toByteArray())
    }
}
