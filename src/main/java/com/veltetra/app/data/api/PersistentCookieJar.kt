package com.veltetra.app.data.api

import android.content.Context
import android.content.SharedPreferences
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * OkHttp CookieJar backed by SharedPreferences.
 * Survives app restarts.
 */
class PersistentCookieJar(context: Context) : CookieJar {

    /**
     * The application context is kept so the jar never holds an activity.
     */
    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // top private domain (or host) -> list of cookies
    private val store = ConcurrentHashMap<String, MutableList<Cookie>>()

    init { load() }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val host = url.topPrivateDomain() ?: url.host
        val list = store.getOrPut(host) { mutableListOf() }
        // Each per-domain list is its own lock; the map is concurrent but the lists inside are
        // plain.
        synchronized(list) {
            for (cookie in cookies) {
                // Remove existing with same name+domain+path
                list.removeAll { it.name == cookie.name && it.domain == cookie.domain && it.path == cookie.path }
                list.add(cookie)
            }
        }
        // Every response rewrites the whole persisted set, even when it carried no cookies.
        persist()
    }

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val host = url.topPrivateDomain() ?: url.host
        val list = store[host] ?: return emptyList()
        val now = System.currentTimeMillis()
        return synchronized(list) {
            // Expired cookies are pruned on read and the pruned state is saved (after the lock is
            // let go, since persist takes every domain's lock), so stale entries do not return
            // after a restart.
            list.removeAll { it.expiresAt < now }
            list.filter { it.matches(url) }
        }.also { persist() }
    }

    fun clear() {
        store.clear()
        // Only the persisted key is removed; the prefs file itself remains.
        prefs.edit().remove(KEY).apply()
    }

    /**
     * Returns the cookie header value ("name=value; ...") of the unexpired
     * cookies stored for the given URL, or "" if there are none.
     */
    fun cookieHeaderFor(url: String): String {
        val httpUrl = url.toHttpUrlOrNull() ?: return ""
        val host = httpUrl.topPrivateDomain() ?: httpUrl.host
        val list = store[host] ?: return ""
        val now = System.currentTimeMillis()
        return synchronized(list) {
            // Expired cookies are skipped here but not removed, unlike loadForRequest; no url
            // matching is applied, so cookies for other paths of the domain are included.
            list.filter { it.expiresAt > now }
                .joinToString("; ") { "${it.name}=${it.value}" }
        }
    }

    // ── Persistence ────────────────────────────────────────────────────────

    private fun persist() {
        val set = mutableSetOf<String>()
        for ((host, cookies) in store) {
            synchronized(cookies) {
                for (c in cookies) {
                    set.add(encode(host, c))
                }
            }
        }
        // putStringSet stores a set, so two identical encoded cookies collapse into one entry.
        prefs.edit().putStringSet(KEY, set).apply()
    }

    private fun load() {
        val set = prefs.getStringSet(KEY, emptySet()) ?: return
        for (raw in set) {
            val decoded = decode(raw) ?: continue
            val (host, cookie) = decoded
            store.getOrPut(host) { mutableListOf() }.also { list ->
                synchronized(list) { list.add(cookie) }
            }
        }
    }

    // Encode: host, name, value, expiresAt, domain, path, secure, httpOnly, hostOnly
    private fun encode(host: String, c: Cookie): String =
        listOf(host, c.name, c.value, c.expiresAt.toString(), c.domain,
               c.path, if (c.secure) "1" else "0", if (c.httpOnly) "1" else "0",
               if (c.hostOnly) "1" else "0")
            .joinToString(SEP)

    private fun decode(raw: String): Pair<String, Cookie>? {
        val parts = raw.split(SEP)
        // Entries with fewer than nine fields are dropped rather than failing the whole load.
        if (parts.size < 9) return null
        return try {
            val builder = Cookie.Builder()
                .name(parts[1])
                .value(parts[2])
                .expiresAt(parts[3].toLong())
                .path(parts[5])
            // hostOnly must be restored with hostOnlyDomain, or the cookie would start matching
            // subdomains.
            if (parts[8] == "1") builder.hostOnlyDomain(parts[4])
            else builder.domain(parts[4])
            if (parts[6] == "1") builder.secure()
            if (parts[7] == "1") builder.httpOnly()
            parts[0] to builder.build()
        } catch (_: Exception) { null }
    }

    companion object {
        private const val PREFS = "canton_cookies"
        private const val KEY = "cookies"
        /**
         * The unit separator is used because it is unlikely inside cookie names, values or
         * domains.
         */
        private const val SEP = "\u001F"
    }
}
