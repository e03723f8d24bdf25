package io.github.jalviza.komuxer.rtmp.util.sockets

import kotlin.time.TimeMark
import kotlinx.coroutines.CoroutineScope

/**
 * A connected RTMP message socket; its scope lives as long as the connection.
 */
interface ISocket : ReadableMessageSocket, WritableMessageSocket, CoroutineScope {
    val totalBytesRead: Long
    val totalBytesWritten: Long

    /**
     * Marked when the connection was established.
     */
    val connectionTimeMark: TimeMark
}
