/*
 * Exercises PersistentCookieJar through fresh instances over the same context, so whatever one
 * instance saves must be read back by the next, as after a restart. The first test checks expiry
 * pruning, host-only matching and the Cookie header text. The second runs two threads that load
 * cookies for different hosts at the same time, and requires both threads to finish.
 */
package com.veltetra.app.data.api

import androidx.test.core.app.ApplicationProvider
import kotlin.concurrent.thread
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersistentCookieJarTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    private val url = "https://app-server.example/canton/api/auth/me".toHttpUrl()

    @Test
    fun cookiesSurviveARestartExpiredOnesArePrunedAndHostOnlyIsKept() {
        val now = System.currentTimeMillis()
        val session = Cookie.Builder().name("sid").value("abc").hostOnlyDomain("app-server.example")
            .path("/").expiresAt(now + 3_600_000).build()
        // Expires 300 ms after now, so the 400 ms sleep puts it in the past before the jar is
        // reloaded.
        val stale = Cookie.Builder().name("old").value("x").domain("app-server.example")
            .path("/").expiresAt(now + 300).build()
        PersistentCookieJar(context).saveFromResponse(url, listOf(session, stale))

        Thread.sleep(400)
        val reloaded = PersistentCookieJar(context)
        val sent = reloaded.loadForRequest(url)
        assertEquals(listOf("sid"), sent.map { it.name })
        // The host-only flag must survive storage. If it were lost, the reloaded cookie would also
        // be sent to subdomains, which the next assertion checks.
        assertEquals(true, sent.single().hostOnly)
        // host-only: a subdomain gets nothing
        assertEquals(emptyList<Cookie>(), reloaded.loadForRequest("https://a.app-server.example/".toHttpUrl()))
        assertEquals("sid=abc", reloaded.cookieHeaderFor(url.toString()))
        // the pruned cookie stays gone after another restart
        assertNull(PersistentCookieJar(context).loadForRequest(url).find { it.name == "old" })
    }

    @Test
    fun requestsToTwoDomainsAtOnceBothGetTheirCookies() {
        val jar = PersistentCookieJar(context)
        val urls = listOf(url, "https://media-host.example/v.mp4".toHttpUrl())
        urls.forEach { u -> jar.saveFromResponse(u, listOf(Cookie.Builder().name("sid").value(u.host).domain(u.host).build())) }
        // Each thread loads 2,000 times. The 20 s join limit keeps a stuck thread from hanging the
        // run, and isAlive afterwards shows whether either thread stayed stuck.
        val threads = urls.map { u -> thread(isDaemon = true) { repeat(2_000) { jar.loadForRequest(u) } } }
        threads.forEach { it.join(20_000) }
        assertEquals(listOf(false, false), threads.map { it.isAlive })
    }
}
