/*
 * Sets up app-wide services when the process starts and confirms a cached login in the background.
 * NetworkModule.init runs first because the session check and the image loader use
 * NetworkModule.api and client. The session task reads the cached login flag, user id and username
 * from PrefsManager, shows that session at once, then calls me() to confirm it. A crash handler
 * appends timestamped stack traces to a file in filesDir.
 */
package com.veltetra.app

import android.app.Application
import android.util.Log
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.util.PrefsManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CantonApp : Application(), ImageLoaderFactory {
    /**
     * SupervisorJob keeps one failed child from cancelling the rest of the scope.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        NetworkModule.init(this)
        setupCrashLogger()
        // Restore the cached session, then refresh it from the server
        applicationScope.launch {
            val loggedIn = PrefsManager.isLoggedIn(this@CantonApp).first()
            val cachedUserId = PrefsManager.userId(this@CantonApp).first()
            val cachedUsername = PrefsManager.username(this@CantonApp).first()
            // All three values are read before this check, but nothing is marked and no request is
            // sent when logged out.
            if (!loggedIn) return@launch
            // Marking from cache first shows the session as logged in before the server replies.
            SessionManager.markLoggedIn(cachedUserId, cachedUsername)
            try {
                val response = withContext(Dispatchers.IO) { NetworkModule.api.me() }
                when {
                    response.isSuccessful -> {
                        response.body()?.user?.let { user ->
                            SessionManager.markLoggedIn(user.id, user.display_name.ifBlank { user.username })
                            PrefsManager.setLogin(this@CantonApp, true, user.id, user.username)
                        }
                    }
                    // Only a 401 logs out; other error codes and exceptions keep the cached
                    // session.
                    response.code() == 401 -> {
                        SessionManager.markLoggedOut()
                        PrefsManager.setLogin(this@CantonApp, false, null, "")
                    }
                }
            } catch (_: Exception) {
            }
        }
    }

    /** Images load through the app's OkHttpClient, so they follow the server setting too. */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this).okHttpClient(NetworkModule.client).build()

    private fun setupCrashLogger() {
        // The earlier handler is kept and called last, so default crash handling still runs.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        val app = this
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val crashFile = File(app.filesDir, "crash_log.txt")
                crashFile.appendText(
                    "\n==== CRASH ${SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())} thread=${thread.name} ====\n"
                )
                crashFile.appendText(Log.getStackTraceString(throwable))
                // Keep the log small by dropping the older half
                if (crashFile.length() > 200_000L) {
                    val text = crashFile.readText()
                    crashFile.writeText(text.substring(text.length / 2))
                }
            } catch (_: Exception) {
            }
            previous?.uncaughtException(thread, throwable)
        }
    }
}
