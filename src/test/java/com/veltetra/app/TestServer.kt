package com.veltetra.app

import android.app.Application
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import stubserver.StubServer

/** The stand-in server, started once in-process; [use] points the app's setting at it. */
object TestServer {
    val server: StubServer by lazy { StubServer.start() }

    fun use(): StubServer = server.also { System.setProperty(NetworkModule.SERVER_PROPERTY, it.baseUrl) }

    /**
     * Lets the app's session restore from an earlier test's login end before anyone signs in, leaves
     * no stored login for the next test's start, and forgets the stand-in's state and the session.
     */
    fun forgetLogin(app: Application) {
        runBlocking {
            (app as CantonApp).applicationScope.coroutineContext.job.children.forEach { it.join() }
            PrefsManager.setLogin(app, false, null, "")
        }
        server.reset()
        SessionManager.markLoggedOut()
    }
}
