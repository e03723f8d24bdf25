/*
 * Streams camera video, with microphone audio when allowed, to an RTMP address through a
 * single-destination streaming library. The object keeps at most one of two streamer variants, and
 * every other method acts on whichever one exists. Callers run build first, then startStream;
 * stopStream both stops and releases, so streaming again needs a fresh build. switchCamera and
 * previewSource act on the current streamer and need no particular order.
 */
package com.veltetra.app.ui.live

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import androidx.core.content.ContextCompat
import io.github.ixsaza.streampack.core.elements.encoders.AudioCodecConfig
import io.github.ixsaza.streampack.core.elements.encoders.VideoCodecConfig
import io.github.ixsaza.streampack.core.elements.sources.audio.audiorecord.MicrophoneSourceFactory
import io.github.ixsaza.streampack.core.elements.sources.video.camera.CameraSourceFactory
import io.github.ixsaza.streampack.core.interfaces.startStream
import io.github.ixsaza.streampack.core.streamers.single.SingleStreamer
import io.github.ixsaza.streampack.core.streamers.single.VideoOnlySingleStreamer
import io.github.ixsaza.streampack.ext.rtmp.configuration.mediadescriptor.RtmpMediaDescriptor
import kotlinx.coroutines.runBlocking

object RtmpEngine {

    private var streamer: SingleStreamer? = null
    private var videoOnlyStreamer: VideoOnlySingleStreamer? = null

    /**
     * True from a build until the next release; stopStream also clears it.
     */
    val hasStreamer: Boolean get() = streamer != null || videoOnlyStreamer != null

    suspend fun build(ctx: Context, withAudio: Boolean, frontCamera: Boolean) {
        // Closing any earlier streamer first means only the newly built one is held afterwards.
        release()
        val cameraId = pickCamera(ctx, frontCamera)
        // If audio is requested but RECORD_AUDIO is not granted, this falls back to video-only
        // instead of failing.
        val audioGranted = withAudio &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
        if (audioGranted) {
            streamer = SingleStreamer(ctx).apply {
                setVideoSource(CameraSourceFactory(cameraId))
                setAudioSource(MicrophoneSourceFactory())
                setAudioConfig(AudioCodecConfig())
                setVideoConfig(VideoCodecConfig())
            }
        } else {
            videoOnlyStreamer = VideoOnlySingleStreamer(ctx).apply {
                setVideoSource(CameraSourceFactory(cameraId))
                setVideoConfig(VideoCodecConfig())
            }
        }
    }

    suspend fun startStream(rtmpUrl: String) {
        val descriptor = RtmpMediaDescriptor(Uri.parse(rtmpUrl))
        // Uses the audio streamer if present, otherwise the video-only one; with neither built,
        // error throws IllegalStateException.
        streamer?.startStream(descriptor) ?: videoOnlyStreamer?.startStream(descriptor)
            ?: error("streamer not built")
    }

    suspend fun stopStream() {
        try {
            streamer?.stopStream()
            videoOnlyStreamer?.stopStream()
        } finally {
            // Closing, not just dropping, lets go of the camera, microphone and encoders.
            release()
        }
    }

    /**
     * Does nothing when no streamer is built; otherwise the same new camera factory replaces the
     * current video source.
     */
    suspend fun switchCamera(ctx: Context, toFront: Boolean) {
        val cameraId = pickCamera(ctx, toFront)
        val factory = CameraSourceFactory(cameraId)
        streamer?.setVideoSource(factory)
        videoOnlyStreamer?.setVideoSource(factory)
    }

    fun release() {
        try {
            // runBlocking is needed because close is suspending while release is not, so the
            // calling thread waits for it.
            runBlocking {
                try { streamer?.close() } catch (_: Exception) {}
                try { videoOnlyStreamer?.close() } catch (_: Exception) {}
            }
        } catch (_: Exception) {}
        // Close failures are swallowed above, so both fields are always cleared here.
        streamer = null
        videoOnlyStreamer = null
    }

    /**
     * Typed as Any, so callers must cast it; returns null when nothing is built.
     */
    fun previewSource(): Any? = streamer ?: videoOnlyStreamer

    // Falls back to the first listed camera, or "0" if the camera service fails.
    private fun pickCamera(ctx: Context, front: Boolean): String {
        return try {
            val cm = ctx.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val ids = cm.cameraIdList
            for (id in ids) {
                val facing = cm.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING)
                // For example, with ids "0" (back) and "1" (front), front=true returns "1".
                if (front && facing == CameraCharacteristics.LENS_FACING_FRONT) return id
                if (!front && facing == CameraCharacteristics.LENS_FACING_BACK) return id
            }
            // If the id list is empty, first() throws and the catch below returns "0".
            cm.cameraIdList.first()
        } catch (e: Exception) { "0" }
    }
}
