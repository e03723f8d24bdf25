package com.veltetra.app.ui.player

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import com.veltetra.app.data.api.ApiConstants
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.Song
import com.veltetra.app.data.repo.SongRepository
import com.veltetra.app.playback.PlaybackService
import com.veltetra.app.playback.PlayerHolder
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The text for a refused karaoke start that carries no error of its own: the quota is used up for
 * a 403 or a refusal with a 2xx status; any other status is a failure shown with its code.
 */
internal fun karaokeRefusalText(resp: retrofit2.Response<*>): String =
    if (resp.isSuccessful || resp.code() == 403) "唱曲額度已用完" else "唱曲失敗 (${resp.code()})"

class PlayerViewModel(app: Application) : AndroidViewModel(app) {

    private var listenerAttached = false
    private var progressJob: Job? = null
    private var sleepJob: Job? = null
    private val playlist = mutableListOf<Song>()
    private var playlistIndex = 0
    private var playMode: PlayMode = PlayMode.LIST

    init {
        // Keep the play mode, and the page's state, in sync with the saved preference. Main (not
        // immediate) starts the collection after the constructor, once _state below exists.
        viewModelScope.launch(Dispatchers.Main) {
            PrefsManager.playMode(getApplication()).collect { playMode = PlayMode.fromKey(it); _state.value = _state.value.copy(playMode = playMode) }
        }
    }

    // ── K歌 state ─────────────────────────────────────────────────────────
    private var karaokeMode = false            // currently playing the karaoke stream
        private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            val ex = PlayerHolder.peek() ?: return
            _state.value = _state.value.copy(
                isBuffering = state == Player.STATE_BUFFERING,
                durationMs = ex.duration.coerceAtLeast(0L),
                hasStream = state != Player.STATE_IDLE
            )
            if (state == Player.STATE_ENDED) onTrackEnded()
        }
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _state.value = _state.value.copy(isPlaying = isPlaying)
            if (isPlaying) startProgressTicker() else progressJob?.cancel()
        }
        override fun onPlayerError(error: PlaybackException) {
            val code = error.errorCodeName ?: ""
            // Only an HTTP 403 is the server's quota refusal. That drives both the message and
            // quotaExhausted; any other status (404, 500, ...) is a plain playback failure.
            val is403 = code.contains("BAD_HTTP_STATUS") && (error.cause as? HttpDataSource.InvalidResponseCodeException)?.responseCode == 403
            val msg = when {
                !is403 -> "播放失敗，請檢查網絡後重試"
                karaokeMode -> "🎤 唱K額度已用完，已切返原唱（免費每日唱3次，升級知音會員無限唱）"
                else -> "今日試聽次數已用完（免費每日50首）· 升級知音會員無限暢聽"
            }
            _state.value = _state.value.copy(isPlaying = false, error = msg, isBuffering = false, quotaExhausted = is403)
            // A refused karaoke stream falls back to the original stream. The flag is cleared
            // before the reload so playCurrent builds the plain stream URL.
            if (karaokeMode) {
                karaokeMode = false
                // Launched on Main because listener callbacks may run while playCurrent is
                // mid-call; the reload is deferred until after the callback returns.
                viewModelScope.launch(Dispatchers.Main) {
                    _state.value = _state.value.copy(karaokeMode = false)
                    playCurrent()
                }
            }
        }
    }

    private val _state = MutableStateFlow(PlayerUiState())

    /** Switch between the original and the karaoke stream, keeping the playback position */
    fun setKaraokeMode(karaoke: Boolean) {
        // Calls that ask for the mode already in effect return early, so no quota is spent twice
        // on karaoke.
        if (karaoke == karaokeMode) return
        val song = playlist.getOrNull(playlistIndex)
        // With no current song, only the flag changes, and the next playCurrent picks the matching
        // stream.
        if (song == null) {
            karaokeMode = karaoke
            _state.value = _state.value.copy(karaokeMode = karaoke)
            return
        }
        // Position and play state are captured before playCurrent, because setMediaItem and
        // prepare reset the player.
        val posMs = PlayerHolder.peek()?.currentPosition ?: 0L
        val wasPlaying = PlayerHolder.peek()?.isPlaying ?: false
        if (karaoke) {
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val resp = NetworkModule.api.startKaraoke(mapOf("song_id" to song.id.toString()))
                    val body = resp.body()
                    if (!resp.isSuccessful) {
                        _state.value = _state.value.copy(error = body?.error ?: karaokeRefusalText(resp))
                        return@launch
                    }
                    // Set only after the server accepts, so a refusal leaves the original stream
                    // playing.
                    karaokeMode = true
                    withContext(Dispatchers.Main) {
                        _state.value = _state.value.copy(isBuffering = true, error = null, karaokeMode = true)
                        playCurrent()
                        val ex = PlayerHolder.peek()
                        // The seek follows playCurrent because the new media item starts at 0.
                        ex?.seekTo(posMs)
                        // playCurrent sets playWhenReady, so a paused player must be paused again
                        // here.
                        if (wasPlaying) ex?.play() else ex?.pause()
                    }
                } catch (e: Exception) {
                    _state.value = _state.value.copy(error = "網絡錯誤: ${e.message ?: ""}")
                }
            }
            return
        }
        karaokeMode = false
        _state.value = _state.value.copy(karaokeMode = false)
        playCurrent()
        PlayerHolder.peek()?.seekTo(posMs)
        // playCurrent sets playWhenReady, so a paused player must be paused again here.
        if (wasPlaying) PlayerHolder.peek()?.play() else PlayerHolder.peek()?.pause()
    }

    // ── 啟唱（消耗一次配額）→ 播放 karaoke_stream ────────────────
    fun playKaraoke(song: Song, onResult: (ok: Boolean, msg: String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val resp = NetworkModule.api.startKaraoke(mapOf("song_id" to song.id.toString()))
                val body = resp.body()
                if (resp.isSuccessful && body?.success == true) {
                    karaokeMode = true
                    withContext(Dispatchers.Main) {
                        _state.value = _state.value.copy(karaokeMode = true, error = null)
                        // playSong rebuilds the queue from the repository, or a single-song queue,
                        // and playCurrent reads karaokeMode for the stream URL.
                        playSong(song)   // reloads exo with karaoke_stream since karaokeMode = true
                        onResult(true, "🎤 開始唱曲！剩餘額度 ${body.remaining}")
                    }
                } else {
                    val msg = body?.error ?: karaokeRefusalText(resp)
                    withContext(Dispatchers.Main) { onResult(false, msg) }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onResult(false, "網絡錯誤: ${e.message ?: ""}") }
            }
        }
    }

    val state: StateFlow<PlayerUiState> = _state.asStateFlow()

    /**
     * The listener is attached on the first call only, so callbacks are never delivered twice.
     * onCleared resets the flag.
     */
    private fun exo(): ExoPlayer {
        val ex = PlayerHolder.get(getApplication())
        if (!listenerAttached) {
            ex.addListener(listener)
            listenerAttached = true
        }
        return ex
    }

    fun playSong(song: Song) {
        // Try to find in current loaded playlist; if not, play as a single-song queue
        val pl = SongRepository.peek() ?: emptyList()
        val idx = pl.indexOfFirst { it.id == song.id }
        if (idx >= 0) {
            playPlaylist(pl, idx)
        } else {
            playPlaylist(listOf(song), 0)
        }
    }

    /** Play [song] with [queue] as the queue; [source] (the home row) is not used. */
    fun play(song: Song, queue: List<Song>, source: String) = playPlaylist(queue, queue.indexOf(song))

    /** Clear the local play history. */
    fun clearHistory() {
        viewModelScope.launch(Dispatchers.IO) { PrefsManager.clearHistory(getApplication()) }
    }

    /** Set the full queue and jump to startIndex; [shuffle] turns the shuffle play mode on. */
    fun playPlaylist(songs: List<Song>, startIndex: Int = 0, shuffle: Boolean = false) {
        // An empty list leaves the current queue and playback untouched.
        if (songs.isEmpty()) return
        if (shuffle && playMode != PlayMode.SHUFFLE) {
            playMode = PlayMode.SHUFFLE
            viewModelScope.launch(Dispatchers.IO) { PrefsManager.setPlayMode(getApplication(), PlayMode.SHUFFLE.key) }
        }
        playlist.clear(); playlist.addAll(songs)
        // Out-of-range start indices are clamped. For 5 songs, -2 becomes 0 and 9 becomes 4.
        playlistIndex = startIndex.coerceIn(0, songs.lastIndex)
        playCurrent()
    }

    /** Play a radio queue; behaves like playPlaylist. */
    fun playRadio(songs: List<Song>, startIndex: Int = 0) {
        playPlaylist(songs, startIndex)
    }

    private fun playCurrent() {
        // An empty queue or a stale index makes this a no-op.
        val song = playlist.getOrNull(playlistIndex) ?: return
        // The service is started before playback so it can keep the player alive in the
        // background.
        ensureService()
        val ex = exo()

        val rawUrl = if (karaokeMode) {
            "https://music-api.example/canton/api/songs/${song.id}/karaoke_stream"
        } else {
            "https://music-api.example/canton/api/songs/${song.id}/stream"
        }
        val meta = MediaMetadata.Builder()
            .setTitle(song.title)
            .setArtist(song.artist)
            .setArtworkUri(ApiConstants.mediaUrl(song.cover_image)?.let(Uri::parse))
            .build()
        val mediaItem = MediaItem.Builder()
            .setUri(rawUrl)
            .setMediaId(song.id.toString())
            .setMediaMetadata(meta)
            .build()

        ex.setMediaItem(mediaItem)
        ex.prepare()
        ex.playWhenReady = true

        // The state is optimistic: it is marked playing and loading before the player reports
        // back, and the listener corrects it later.
        _state.value = _state.value.copy(
            currentSongId = song.id,
            currentTitle = song.title,
            currentArtist = song.artist,
            currentCover = song.cover_image,
            isPlaying = true,
            isBuffering = true,
            positionMs = 0L,
            durationMs = 0L,
            hasStream = true,
            error = null,
            hasNext = playlist.size > 1,
            hasPrev = playlist.size > 1,
            playMode = playMode,
            queueSize = playlist.size,
            queueIndex = playlistIndex,
            quotaExhausted = false
        )

        // Record history (local + server) and bump play count
        viewModelScope.launch(Dispatchers.IO) {
            // Failures in history or play-count recording are ignored so they never affect
            // playback.
            try { PrefsManager.addHistory(getApplication(), song.id) } catch (e: Exception) { }
            try { NetworkModule.api.playSong(song.id) } catch (e: Exception) { }
        }
    }

    /** Called when a track ends — honor the current play mode  */
    // ── Anti-loop guard ────────────────────────────────────────────────────
    private var lastAutoAdvanceMs: Long = 0
    private var autoAdvanceCount = 0

    private fun onTrackEnded() {
        // If tracks end super fast (broken streams), stop the loop
        val now = SystemClock.elapsedRealtime()
        // Auto-advances less than 3000 ms apart count as rapid; a slower gap resets the counter to
        // 0.
        if (now - lastAutoAdvanceMs < 3000) {
            autoAdvanceCount++
            if (autoAdvanceCount >= 4) {          // 4 rapid failures → stop
                _state.value = _state.value.copy(
                    isPlaying = false, error = "多首曲目載入失敗，已停止播放", isBuffering = false)
                return
            }
        } else {
            autoAdvanceCount = 0
        }
        // Updated only when the guard lets the advance go ahead; after the stop, the next end
        // still compares against the last accepted advance.
        lastAutoAdvanceMs = now

        when (playMode) {
            PlayMode.ONE -> playCurrent()
            PlayMode.SHUFFLE -> {
                // With one song or none, shuffle replays the current track, and the modulo below
                // would otherwise keep the same index.
                if (playlist.size <= 1) { playCurrent(); return }
                var next = playlist.indices.random()
                // Moving on by one when the random pick hits the current index guarantees a
                // different song. With size 3 and current 2, a pick of 2 becomes 0.
                if (next == playlistIndex) next = (next + 1) % playlist.size
                playlistIndex = next
                playCurrent()
            }
            // In LIST mode the queue wraps to the start. A single-song queue repeats the same
            // song.
            PlayMode.LIST -> {
                if (playlist.size > 1) {
                    playlistIndex = (playlistIndex + 1) % playlist.size
                    playCurrent()
                } else {
                    playCurrent()
                }
            }
        }
    }

    fun playNext() {
        // Skipping needs at least two songs; otherwise it does nothing.
        if (playlist.size <= 1) return
        playlistIndex = if (playMode == PlayMode.SHUFFLE) {
            // random, moving on by one if it picked the current song
            var next = playlist.indices.random()
            if (next == playlistIndex) next = (next + 1) % playlist.size
            next
        } else {
            (playlistIndex + 1) % playlist.size
        }
        playCurrent()
    }

    fun playPrev() {
        if (playlist.size <= 1) return
        // Stepping back wraps from the first song to the last, whatever the play mode.
        playlistIndex = if (playlistIndex == 0) playlist.lastIndex else playlistIndex - 1
        playCurrent()
    }

    /** Play a specific index within the current queue */
    fun playAt(index: Int) {
        if (index in playlist.indices) {
            playlistIndex = index
            playCurrent()
        }
    }

    fun queue(): List<Song> = playlist.toList()

    /** Add [song] at the end of the queue; an empty queue starts playing it. */
    fun enqueue(song: Song) {
        playlist.add(song)
        if (playlist.size == 1) { playlistIndex = 0; playCurrent(); return }
        _state.value = _state.value.copy(queueSize = playlist.size, hasNext = true, hasPrev = true)
    }

    fun togglePlayPause() {
        val ex = exo()
        if (ex.isPlaying) ex.pause() else ex.play()
    }

    fun pause() {
        PlayerHolder.peek()?.pause()
    }

    fun stop() {
        PlayerHolder.peek()?.stop()
        progressJob?.cancel()
        cancelSleepTimer()
        // Everything is reset except the play mode, which is a saved preference; the next song
        // starts on the original stream, as the reset state shows.
        karaokeMode = false
        _state.value = PlayerUiState(playMode = playMode)
        try {
            val ctx = getApplication<Application>()
            ctx.stopService(Intent(ctx, PlaybackService::class.java))
        } catch (e: Exception) {
        }
    }

    fun seekTo(ms: Long) {
        PlayerHolder.peek()?.seekTo(ms)
        _state.value = _state.value.copy(positionMs = ms)
    }

    // ── Repeat / shuffle cycle: ONE → SHUFFLE → LIST ──────────────────────
    fun cyclePlayMode() {
        playMode = when (playMode) {
            PlayMode.ONE -> PlayMode.SHUFFLE
            PlayMode.SHUFFLE -> PlayMode.LIST
            PlayMode.LIST -> PlayMode.ONE
        }
        _state.value = _state.value.copy(playMode = playMode)
        // The key is taken now: the preference collector in init may set playMode back to the
        // stored mode (an earlier tap's) before this write runs.
        val key = playMode.key
        viewModelScope.launch(Dispatchers.IO) {
            try { PrefsManager.setPlayMode(getApplication(), key) } catch (e: Exception) { }
        }
    }

    // ── Sleep timer (minutes; 0 = off) ────────────────────────────────────
    fun setSleepTimer(minutes: Int) {
        cancelSleepTimer()
        if (minutes <= 0) { _state.value = _state.value.copy(sleepRemainSec = 0); return }
        // The count is kept in seconds. For example, 30 minutes gives 1800 ticks of 1 s each.
        var left = minutes * 60
        _state.value = _state.value.copy(sleepRemainSec = left)
        sleepJob = viewModelScope.launch {
            while (isActive && left > 0) {
                delay(1000); left--
                _state.value = _state.value.copy(sleepRemainSec = left)
            }
            // Pauses only when the countdown ran out; a cancelled job leaves playback alone.
            if (left <= 0) {
                PlayerHolder.peek()?.pause()
                _state.value = _state.value.copy(sleepRemainSec = 0)
            }
        }
    }

    fun cancelSleepTimer() {
        sleepJob?.cancel(); sleepJob = null
    }

    fun updateProgress() {
        val ex = PlayerHolder.peek() ?: return
        val dur = ex.duration
        // Duration is unknown or unset until the media is ready, so no update is made before then.
        if (dur > 0) {
            _state.value = _state.value.copy(positionMs = ex.currentPosition, durationMs = dur)
        }
    }

    private fun startProgressTicker() {
        progressJob?.cancel()
        progressJob = viewModelScope.launch {
            while (isActive) {
                updateProgress()
                // Refreshes about 2.5 times per second while playing; the ticker is cancelled when
                // playback stops.
                delay(400)
            }
        }
    }

    private fun ensureService() {
        if (PlaybackService.isRunning()) return
        val ctx = getApplication<Application>()
        val intent = Intent(ctx, PlaybackService::class.java)
        try {
            ContextCompat.startForegroundService(ctx, intent)
        } catch (e: Exception) {
            try {
                // When the foreground start throws, the plain start is tried only below API 26,
                // where background starts are allowed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    ctx.startService(intent)
                }
            } catch (e2: Exception) {
                // ignore, the service could not be started
            }
        }
    }

    override fun onCleared() {
        progressJob?.cancel(); sleepJob?.cancel()
        // peek avoids creating a player just to detach the listener.
        PlayerHolder.peek()?.removeListener(listener)
        listenerAttached = false
        super.onCleared()
    }
}
