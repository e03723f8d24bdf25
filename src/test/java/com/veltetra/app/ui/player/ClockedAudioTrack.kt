package com.veltetra.app.ui.player

import android.media.AudioTrack
import android.os.SystemClock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * Robolectric's AudioTrack counts every frame written as played at once, so a song ends as soon as
 * it loads. This one plays no faster than the Android clock moves, as a device does.
 */
@Implements(AudioTrack::class)
class ClockedAudioTrack : ShadowAudioTrack() {
    @field:RealObject private lateinit var track: AudioTrack
    private var playedMs = 0L
    private var since = -1L

    private fun elapsedMs() = playedMs + if (since < 0) 0 else SystemClock.uptimeMillis() - since

    @Implementation override fun play() {
        super.play()
        if (since < 0) since = SystemClock.uptimeMillis()
    }

    @Implementation protected fun native_pause() {
        playedMs = elapsedMs()
        since = -1
    }

    @Implementation override fun flush() {
        super.flush()
        playedMs = 0
        if (since >= 0) since = SystemClock.uptimeMillis()
    }

    @Implementation override fun getPlaybackHeadPosition(): Int =
        minOf(super.getPlaybackHeadPosition().toLong(), elapsedMs() * track.sampleRate / 1000).toInt()
}
