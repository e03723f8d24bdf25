// Stand-in for the StreamPack streamers (a camera / microphone / encoder / RTMP push library that
// drives the device; not the real library). It keeps the sources and configs it is given, and
// "pushes" by holding a plain TCP connection to the RTMP endpoint: no frames are captured,
// encoded or sent.
package io.github.ixsaza.streampack.core.streamers.single

import android.content.Context
import io.github.ixsaza.streampack.core.elements.encoders.AudioCodecConfig
import io.github.ixsaza.streampack.core.elements.encoders.VideoCodecConfig
import io.github.ixsaza.streampack.core.elements.sources.audio.audiorecord.MicrophoneSourceFactory
import io.github.ixsaza.streampack.core.elements.sources.video.camera.CameraSourceFactory
import io.github.ixsaza.streampack.core.interfaces.IOpenableStreamer
import io.github.ixsaza.streampack.ext.rtmp.configuration.mediadescriptor.RtmpMediaDescriptor
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/** A camera-only streamer. */
open class VideoOnlySingleStreamer(private val context: Context) : IOpenableStreamer {
    /** The id of the camera feeding the stream, null before a video source is set (SourcePreview shows it). */
    internal val cameraId = MutableStateFlow<String?>(null)
    private var videoConfig: VideoCodecConfig? = null
    private var socket: Socket? = null

    /** Opens the camera; also swaps it while streaming. Fails when the device has no such camera. */
    suspend fun setVideoSource(factory: CameraSourceFactory) {
        cameraId.value = factory.open(context)
    }

    suspend fun setVideoConfig(config: VideoCodecConfig) {
        videoConfig = config
    }

    /** Connects to the endpoint's host and port; throws (like the real library) when nothing listens there. */
    override suspend fun open(descriptor: RtmpMediaDescriptor) = withContext(Dispatchers.IO) {
        socket?.close()
        socket = Socket().apply { connect(InetSocketAddress(descriptor.host, descriptor.port), 10_000) }
    }

    override suspend fun startStream() {
        if (cameraId.value == null || videoConfig == null) {
            stopStream()
            throw IllegalStateException("video source and config must be set before streaming")
        }
    }

    /** Ends the push: the connection is closed. */
    suspend fun stopStream() = withContext(Dispatchers.IO) {
        socket?.close()
        socket = null
    }

    /** Ends the push and releases the camera. */
    open suspend fun close() {
        stopStream()
        cameraId.value = null
    }
}

/** A camera and microphone streamer. */
class SingleStreamer(context: Context) : VideoOnlySingleStreamer(context) {
    private var audioSource: MicrophoneSourceFactory? = null
    private var audioConfig: AudioCodecConfig? = null

    suspend fun setAudioSource(factory: MicrophoneSourceFactory) {
        audioSource = factory
    }

    suspend fun setAudioConfig(config: AudioCodecConfig) {
        audioConfig = config
    }

    override suspend fun close() {
        super.close()
        audioSource = null
    }
}
