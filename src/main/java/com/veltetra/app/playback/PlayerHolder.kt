package com.veltetra.app.playback

import android.content.Context
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.veltetra.app.data.api.NetworkModule
import okhttp3.Call

/**
 * The process-wide ExoPlayer, shared by PlayerViewModel and PlaybackService. Streams are fetched
 * through NetworkModule.client, so they carry the session cookie and follow the server setting.
 */
object PlayerHolder {
    private var player: ExoPlayer? = null
    private var owner: Context? = null

    /**
     * The player, created on the first call; call it on the main thread. A new Application (each
     * Robolectric test has one, with the old player's threads gone) gets a new player.
     */
    fun get(ctx: Context): ExoPlayer = player?.takeIf { owner === ctx.applicationContext } ?: ExoPlayer.Builder(ctx.applicationContext)
        // Each request takes NetworkModule's current client (and its cookies), also after a new init.
        .setMediaSourceFactory(DefaultMediaSourceFactory(OkHttpDataSource.Factory(Call.Factory { NetworkModule.client.newCall(it) })))
        .setAudioAttributes(
            AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(),
            /* handleAudioFocus = */ true,
        )
        .build()
        .also { player = it; owner = ctx.applicationContext }

    /** The player if it has been created, without creating it. */
    fun peek(): ExoPlayer? = player
}
