package io.github.jalviza.komuxer.rtmp.util

import io.ktor.http.URLProtocol

/**
 * The RTMP URL schemes with their default ports.
 */
object RtmpURLProtocol {
    val RTMP = URLProtocol("rtmp", 1935)
    val RTMPS = URLProtocol("rtmps", 443)
    val RTMPT = URLProtocol("rtmpt", 80)
    val RTMPE = URLProtocol("rtmpe", 1935)
    val RTMPTE = URLProtocol("rtmpte", 80)
    val RTMPTS = URLProtocol("rtmpts", 443)

    private val byName = listOf(RTMP, RTMPS, RTMPT, RTMPE, RTMPTE, RTMPTS).associateBy { it.name }

    /**
     * The RTMP protocol of that scheme (case-insensitive), otherwise ktor's protocol of that name.
     */
    fun createOrDefault(name: String): URLProtocol =
        name.lowercase().let { byName[it] ?: URLProtocol.createOrDefault(it) }
}
