// Part of the stand-in for the app's backend (not the real server): community posts (media uploads,
// likes, reposts, comments) and following other users.
package stubserver

import java.time.LocalDateTime
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/** A post as the app's Post reads it; a repost holds its [original]. */
data class StubPost(
    val id: Int, val user_id: Int, val author: String, val title: String, val content: String,
    val post_type: String, val media_url: String, val circle: String, val original: StubPost? = null,
    val original_post_id: Int? = original?.id, val created_at: String = now(),
    var likes: Int = 0, var comments: Int = 0, var reposts: Int = 0,
)

/** PostComment: id, author, author_id, content, created_at. */
data class StubComment(val id: Int, val author: String, val author_id: Int, val content: String, val created_at: String = now())

/** An uploaded file, served back at GET /canton/static/{name}. */
class StubMedia(val type: String, val bytes: ByteArray)

/** The community's and the follow lists' state; [reset] forgets it. */
class SocialState {
    val posts = CopyOnWriteArrayList<StubPost>()
    val likes = ConcurrentHashMap<Int, MutableSet<Int>>()
    val comments = ConcurrentHashMap<Int, MutableList<StubComment>>()
    /** follower id to the ids they follow. */
    val follows = ConcurrentHashMap<Int, MutableSet<Int>>()
    val media = ConcurrentHashMap<String, StubMedia>()
    val nextId = AtomicInteger(1)

    fun reset() {
        posts.clear(); likes.clear(); comments.clear(); follows.clear(); media.clear(); nextId.set(1)
    }
}

private fun now() = LocalDateTime.now().withNano(0).toString()

private val StubUser.name get() = display_name.ifBlank { username }

private fun StubServer.following(id: Int): MutableSet<Int> = social.follows.getOrPut(id) { ConcurrentHashMap.newKeySet() }

/** FollowUser / FriendUser: nickname is the display name; is_friend when both follow each other. */
private fun StubServer.person(u: StubUser, me: StubUser?) = mapOf(
    "id" to u.id, "username" to u.username, "display_name" to u.display_name, "nickname" to u.name,
    "level" to u.level, "points" to u.points,
    "is_friend" to (me != null && u.id in following(me.id) && me.id in following(u.id)),
)

/** The part named [field] of a multipart/form-data body: its file name, type and bytes. */
private fun Call.filePart(field: String): Triple<String, String, ByteArray>? {
    val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
    if (boundary.isNullOrEmpty()) return null
    val text = ex.requestBody.readBytes().toString(Charsets.ISO_8859_1)
    for (part in text.split("--$boundary")) {
        val head = part.substringBefore("\r\n\r\n")
        if (!head.contains("name=\"$field\"")) continue
        val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty()
        val type = Regex("(?i)content-type: *([^\r\n]+)").find(head)?.groupValues?.get(1) ?: "application/octet-stream"
        return Triple(file, type, part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
    }
    return null
}

internal fun StubServer.socialRoutes() {
    val needLogin = mapOf("success" to false, "error" to "請先登入")
    fun post(c: Call) = social.posts.firstOrNull { it.id == c.params[0].toInt() }

    route("GET", "/canton/api/posts") { c -> c.json(social.posts.sortedByDescending { it.id }) }
    route("POST", "/canton/api/posts") { c ->
        val u = c.user ?: return@route c.json(needLogin, 401)
        if (c.arg("title").isEmpty() || c.arg("content").isEmpty()) return@route c.json(mapOf("success" to false, "error" to "標題與內容都要寫"))
        val p = StubPost(social.nextId.getAndIncrement(), u.id, u.name, c.arg("title"), c.arg("content"),
            c.arg("media_type").ifEmpty { "text" }, c.arg("media_url"), c.arg("circle"))
        social.posts += p
        c.json(mapOf("success" to true, "post_id" to p.id))
    }
    // Stores the multipart part "file" under a new name; UploadMediaResponse: success, url, post_type.
    route("POST", "/canton/api/upload/media") { c ->
        c.user ?: return@route c.json(needLogin, 401)
        val (file, type, bytes) = c.filePart("file") ?: return@route c.json(mapOf("success" to false, "error" to "冇檔案"), 400)
        val name = "u${social.nextId.getAndIncrement()}." + file.substringAfterLast('.', "bin")
        social.media[name] = StubMedia(type, bytes)
        val kind = if (type.startsWith("video") || name.substringAfterLast('.') in setOf("mp4", "mov", "webm", "m4v")) "video" else "image"
        c.json(mapOf("success" to true, "url" to "$baseUrl/canton/static/$name", "post_type" to kind))
    }
    route("GET", "/canton/static/([^/]+)") { c ->
        val m = social.media[c.params[0]] ?: return@route c.send(404, "text/plain", "not found".toByteArray())
        c.send(200, m.type, m.bytes)
    }
    // One like per user: liking again takes it back.
    route("POST", "/canton/api/post/([0-9]+)/like") { c ->
        val u = c.user ?: return@route c.json(needLogin, 401)
        val p = post(c) ?: return@route c.json(SimpleReply(error = "找不到帖子"), 404)
        val mine = social.likes.getOrPut(p.id) { ConcurrentHashMap.newKeySet() }
        val liked = synchronized(p) { (if (mine.remove(u.id)) false else mine.add(u.id)).also { p.likes = mine.size } }
        c.json(SimpleReply(success = true, message = if (liked) "已讚好" else "已取消讚好"))
    }
    route("POST", "/canton/api/post/([0-9]+)/repost") { c ->
        val u = c.user ?: return@route c.json(needLogin, 401)
        val p = post(c) ?: return@route c.json(SimpleReply(error = "找不到帖子"), 404)
        val r = StubPost(social.nextId.getAndIncrement(), u.id, u.name, "", c.arg("comment"), "repost", "", p.circle, p)
        social.posts += r
        val count = synchronized(p) { ++p.reposts }
        c.json(mapOf("success" to true, "repost_id" to r.id, "reposts" to count))
    }
    route("GET", "/canton/api/post/([0-9]+)/comments") { c -> c.json(social.comments[c.params[0].toInt()].orEmpty()) }
    route("POST", "/canton/api/post/([0-9]+)/comments") { c ->
        val u = c.user ?: return@route c.json(needLogin, 401)
        val p = post(c) ?: return@route c.json(SimpleReply(error = "找不到帖子"), 404)
        val text = c.arg("content").ifEmpty { return@route c.json(SimpleReply(error = "評論唔可以係空")) }
        social.comments.getOrPut(p.id) { CopyOnWriteArrayList() } += StubComment(social.nextId.getAndIncrement(), u.name, u.id, text)
        synchronized(p) { p.comments++ }
        c.json(SimpleReply(success = true))
    }

    // Everyone else that the user does not follow yet (everyone for a guest).
    route("GET", "/canton/api/follow/suggestions") { c ->
        val me = c.user
        val mine = me?.let { following(it.id) }.orEmpty()
        c.json(mapOf("suggestions" to users.values.filter { it.id != me?.id && it.id !in mine }.sortedBy { it.id }.map { person(it, me) }))
    }
    route("GET", "/canton/api/follow/following") { c ->
        val me = c.user ?: return@route c.json(needLogin, 401)
        c.json(mapOf("following" to following(me.id).mapNotNull { users[it] }.sortedBy { it.id }.map { person(it, me) }))
    }
    route("GET", "/canton/api/follow/followers") { c ->
        val me = c.user ?: return@route c.json(needLogin, 401)
        c.json(mapOf("followers" to users.values.filter { me.id in following(it.id) }.sortedBy { it.id }.map { person(it, me) }))
    }
    route("POST", "/canton/api/follow/toggle") { c ->
        val me = c.user ?: return@route c.json(needLogin, 401)
        val target = users[c.arg("user_id").toIntOrNull() ?: -1] ?: return@route c.json(SimpleReply(error = "找不到用戶"), 404)
        if (target.id == me.id) return@route c.json(SimpleReply(error = "唔可以關注自己"))
        val mine = following(me.id)
        val now = if (mine.remove(target.id)) false else mine.add(target.id)
        c.json(SimpleReply(success = true, message = if (now) "已關注" else "已取消關注"))
    }
    // Users whose username or display name holds q, the searcher left out.
    route("GET", "/canton/api/users/search") { c ->
        val q = c.ex.requestURI.query.orEmpty().split('&').firstOrNull { it.startsWith("q=") }
            ?.let { java.net.URLDecoder.decode(it.substring(2), "UTF-8").trim() }.orEmpty()
        val me = c.user
        c.json(if (q.isEmpty()) emptyList() else users.values
            .filter { it.id != me?.id && (it.username.contains(q, true) || it.display_name.contains(q, true)) }
            .sortedBy { it.id }.map { person(it, me) })
    }
}
