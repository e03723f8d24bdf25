/*
 * Builds a Ktor URLBuilder from a Url or a string and fills in the default port of the RTMP
 * protocol when the input gives none.
 */
package io.github.jalviza.komuxer.rtmp.util

import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.takeFrom

fun RtmpURLBuilder(url: Url): URLBuilder =
    URLBuilder()
        .takeFrom(url)
        .apply {
            // A port of 0 is treated as unset. The default comes from RtmpURLProtocol, looked up
            // by the scheme name.
            if (port == 0) {
                port = RtmpURLProtocol.createOrDefault(protocol.name).defaultPort
            }
        }

fun RtmpURLBuilder(urlString: String): URLBuilder =
    URLBuilder()
        .takeFrom(urlString)
        .apply {
            if (port == 0) {
                port = RtmpURLProtocol.createOrDefault(protocol.name).defaultPort
            }
        }
