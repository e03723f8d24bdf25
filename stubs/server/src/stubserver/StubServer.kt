// Part of the stand-in for the app's backend (not the real server): a small HTTP server on
// 127.0.0.1 that the app's tests start in-process; all state lives in memory.
package stubserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import java.util.logging.Logger

internal val log: Logger = Logger.getLogger("stubserver")
internal val gson: Gson = GsonBuilder().disableHtmlEscaping().create()
internal const val SESSION_COOKIE = "canton_session"

/** One request being answered: the path's regex groups, the JSON body as strings, the session. */
class Call(val server: StubServer, val ex: HttpExchange, val params: List<String>) {
    val body: Map<String, String> by lazy {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        runCatching {
            JsonParser.parseString(text).asJsonObject.entrySet()
                .associate { (k, v) -> k to if (v.isJsonPrimitive) v.asString else v.toString() }
        }.getOrDefault(emptyMap())
    }
    val sessionToken: String?
        get() = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
            .firstOrNull { it.startsWith("$SESSION_COOKIE=") }?.substringAfter('=')
    /** The signed-in user of this request's session cookie, or null. */
    val user: StubUser? get() = sessionToken?.let { server.sessions[it] }?.let { server.users[it] }

    fun arg(key: String) = body[key].orEmpty().trim()

    fun startSession(u: StubUser) {
        val token = UUID.randomUUID().toString()
        server.sessions[token] = u.id
        ex.responseHeaders.add("Set-Cookie", "$SESSION_COOKIE=$token; Path=/; HttpOnly")
    }

    fun json(obj: Any?, status: Int = 200) =
        send(status, "application/json; charset=utf-8", gson.toJson(obj).toByteArray())

    fun send(status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }
}

private class Route(val method: String, val path: Regex, val handler: (Call) -> Unit)

/**
 * The stand-in server. Each area registers its routes from its own file (AuthRoutes.kt,
 * SongRoutes.kt, PayRoutes.kt, Media.kt); a new area adds a file and one line in init.
 */
class StubServer private constructor(private val http: HttpServer) {
    val port: Int get() = http.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port"

    private val routes = mutableListOf<Route>()
    private val pool = Executors.newCachedThreadPool()

    internal val users = ConcurrentHashMap<Int, StubUser>()
    internal val passwordHashes = ConcurrentHashMap<Int, String>()
    internal val sessions = ConcurrentHashMap<String, Int>()
    internal val smsCodes = ConcurrentHashMap<String, String>()
    internal val payOrders = ConcurrentHashMap<String, PayOrder>()
    internal val favorites = ConcurrentHashMap<Int, MutableSet<Int>>()
    internal val quota = ConcurrentHashMap<String, QuotaDay>()
    internal val events = ConcurrentHashMap<Int, StubEvent>()
    internal val nextUserId = AtomicInteger(1)
    internal val songs: List<JsonObject> = loadSongs()
    internal val live = LiveState()
    internal val takes = java.util.concurrent.CopyOnWriteArrayList<SungTake>()
    internal val social = SocialState()

    init {
        authRoutes()
        songRoutes()
        payRoutes()
        mediaRoutes()
        streamRoutes()
        libraryRoutes()
        quotaRoutes()
        liveRoutes()
        karaokeRoutes()
        socialRoutes()
        eventRoutes()
        http.createContext("/") { dispatch(it) }
        http.executor = pool
        http.start()
        log.info("stand-in server listening on $baseUrl")
    }

    /** Registers a handler for [method] and a path regex; its groups become [Call.params]. */
    fun route(method: String, path: String, handler: (Call) -> Unit) {
        routes += Route(method, Regex(path), handler)
    }

    /** The last SMS code sent to [phone] and not yet used, as the SMS service would deliver it. */
    fun smsCode(phone: String): String? = smsCodes[phone.trim()]

    /** Orders recorded by api/epay/pro-request, oldest first; none is ever paid. */
    fun orders(): List<PayOrder> = payOrders.values.sortedBy { it.out_trade_no }

    /** Forgets users, sessions, SMS codes, orders, favourites, the quota used, live rooms, events, posts, follows and scored takes. */
    fun reset() {
        users.clear(); passwordHashes.clear(); sessions.clear(); smsCodes.clear(); payOrders.clear()
        favorites.clear(); quota.clear(); events.clear(); takes.clear()
        nextUserId.set(1)
        live.reset()
        social.reset()
    }

    fun stop() {
        http.stop(0)
        pool.shutdownNow()
    }

    private fun dispatch(ex: HttpExchange) {
        val path = ex.requestURI.path
        try {
            val hit = routes.firstNotNullOfOrNull { r ->
                if (r.method == ex.requestMethod) r.path.matchEntire(path)?.let { r to it } else null
            }
            val call = Call(this, ex, hit?.second?.groupValues?.drop(1).orEmpty())
            if (hit == null) call.json(mapOf("success" to false, "error" to "not found: $path"), 404)
            else hit.first.handler(call)
            log.info("${ex.requestMethod} $path -> ${ex.responseCode}")
        } catch (e: Exception) {
            log.warning("${ex.requestMethod} $path failed: $e")
            runCatching { Call(this, ex, emptyList()).json(mapOf("success" to false, "error" to e.toString()), 500) }
        } finally {
            ex.close()
        }
    }

    companion object {
        /** Starts a server on 127.0.0.1; port 0 takes any free port. */
        fun start(port: Int = 0): StubServer =
            StubServer(HttpServer.create(InetSocketAddress("127.0.0.1", port), 0))
    }
}

/** Starts the server by hand on args[0] or 8080 and blocks. */
fun main(args: Array<String>) {
    val server = StubServer.start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in server running at ${server.baseUrl} (SMS codes are written to this log)")
    Thread.currentThread().join()
}
