// Stand-in for StreamPack's RTMP endpoint descriptor (not the real library).
package io.github.ixsaza.streampack.ext.rtmp.configuration.mediadescriptor

import android.net.Uri

/** An rtmp://host[:port]/app/streamKey endpoint; the port defaults to 1935. */
class RtmpMediaDescriptor(uri: Uri) {
    val host: String = requireNotNull(uri.host) { "no host in $uri" }
    val port: Int = if (uri.port > 0) uri.port else 1935

    init {
        require(uri.scheme == "rtmp") { "not an RTMP URL: $uri" }
    }
}
