// Stand-in for StreamPack's streamer interface and its startStream extension (not the real
// library; see Streamers.kt).
package io.github.ixsaza.streampack.core.interfaces

import io.github.ixsaza.streampack.ext.rtmp.configuration.mediadescriptor.RtmpMediaDescriptor

/** A streamer that opens an endpoint and then pushes to it. */
interface IOpenableStreamer {
    suspend fun open(descriptor: RtmpMediaDescriptor)
    suspend fun startStream()
}

/** Opens [descriptor] and starts pushing; returns once live, throws when either step fails. */
suspend fun IOpenableStreamer.startStream(descriptor: RtmpMediaDescriptor) {
    open(descriptor)
    startStream()
}
