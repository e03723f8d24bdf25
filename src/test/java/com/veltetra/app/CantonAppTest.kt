/*
 * Checks what CantonApp does when it starts: it restores a stored login by asking the server, and
 * it installs an uncaught-exception handler that writes a crash log and passes the exception on.
 * Each test builds fresh app instances through restart(), which attaches the test application's
 * base context, runs onCreate and waits for the app scope's child jobs. That way the assertions
 * only run after the work launched at start has finished. setUp points NetworkModule at the
 * in-process test server before each test.
 */
package com.veltetra.app

import android.content.Context
import android.content.ContextWrapper
import androidx.test.core.app.ApplicationProvider
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.util.PrefsManager
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CantonAppTest {
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        TestServer.use()
    }

    /** A second start of the app over the same files and preferences, as after a restart. */
    private fun restart(): CantonApp {
        val app = CantonApp()
        // attachBaseContext is protected on ContextWrapper, so reflection is used to give the new
        // instance the test application's real base context. Without a base, calls such as
        // filesDir would have nothing to delegate to.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(app, (ctx as ContextWrapper).baseContext)
        app.onCreate()
        // Joining every child of applicationScope's job makes the work launched in onCreate finish
        // before the caller asserts.
        runBlocking { app.applicationScope.coroutineContext.job.children.forEach { it.join() } }
        return app
    }

    @Test
    fun sessionRestoreRefreshesOnOkLogsOutOn401AndKeepsTheCacheWhenUnreachable() = runBlocking {
        val user = NetworkModule.api.register(mapOf("username" to "restore", "email" to "r@x.hk", "password" to "pw123456")).body()!!.user!!
        // The third argument is the stored name. It differs from the registered "restore", so the
        // refresh on the server's successful answer shows up in PrefsManager.username.
        PrefsManager.setLogin(ctx, true, user.id, "stale")
        restart()
        assertTrue(SessionManager.isLoggedIn())
        assertEquals("restore", PrefsManager.username(ctx).first())

        // unreachable: nothing listens on the configured port
        System.setProperty(NetworkModule.SERVER_PROPERTY, "http://127.0.0.1:9")
        // With no server reachable, the stored flag and the name "cached" must be kept as they
        // are, so the app starts logged in.
        PrefsManager.setLogin(ctx, true, user.id, "cached")
        restart()
        assertTrue(SessionManager.isLoggedIn())
        assertEquals("cached", SessionManager.username)

        // 401: the server no longer knows the session
        TestServer.use()
        NetworkModule.clearCookies()
        restart()
        assertFalse(SessionManager.isLoggedIn())
        assertFalse(PrefsManager.isLoggedIn(ctx).first())
    }

    @Test
    fun anUncaughtExceptionIsLoggedToCrashLogAndHandedOn() {
        val seen = mutableListOf<Throwable>()
        // restart installs the app's handler over this one, and the app's handler must then hand
        // exceptions on to it. The finally block puts back the runner's handler for later tests.
        val before = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> seen += e }
        try {
            val app = restart()
            val boom = IllegalStateException("boom at start")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), boom)
            val log = File(app.filesDir, "crash_log.txt").readText()
            assertTrue(log.contains("==== CRASH") && log.contains("boom at start"))
            // assertSame requires that the very same Throwable reached the earlier handler, and
            // single() requires that it got there exactly once.
            assertSame(boom, seen.single())
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
