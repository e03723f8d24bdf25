package com.veltetra.app.playback

import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.veltetra.app.R

/**
 * Foreground media playback service: keeps the shared player alive in the background and shows
 * its media notification (title, artist, play/pause) while a song plays.
 */
class PlaybackService : MediaSessionService() {

    private var session: MediaSession? = null

    override fun onCreate() {
        super.onCreate()
        running = true
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this).build().apply { setSmallIcon(R.drawable.ic_stat_note) }
        )
        // Added at once, not on a controller's request, so the notification follows the player
        // from the first song.
        session = MediaSession.Builder(this, PlayerHolder.get(this)).build().also { addSession(it) }
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = session

    override fun onDestroy() {
        // The player stays: it belongs to PlayerHolder, not to the service.
        session?.release()
        session = null
        running = false
        super.onDestroy()
    }

    companion object {
        @Volatile
        private var running = false

        /** True between the service's onCreate and onDestroy. */
        fun isRunning(): Boolean = running
    }
}
