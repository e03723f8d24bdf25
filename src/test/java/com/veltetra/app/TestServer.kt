package com.veltetra.app

import com.veltetra.app.data.api.NetworkModule
import stubserver.StubServer

/** The stand-in server, started once in-process; [use] points the app's setting at it. */
object TestServer {
    val server: StubServer by lazy { StubServer.start() }

    fun use(): StubServer = server.also { System.setProperty(NetworkModule.SERVER_PROPERTY, it.baseUrl) }
}
