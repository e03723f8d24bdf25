package com.veltetra.app.ui.player

// 播放器畫面的 UI 狀態。
data class PlayerUiState(
    val currentSongId: Int = 0,
    val currentTitle: String = "",
    val currentArtist: String = "",
    val currentCover: String = "",
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val positionMs: Long = 0L,
    val durationMs: Long = 0L,
    val hasStream: Boolean = false,
    val error: String? = null,
    val hasNext: Boolean = false,
    val hasPrev: Boolean = false,
    val playMode: PlayMode = PlayMode.LIST,
    val queueSize: Int = 0,
    val queueIndex: Int = 0,
    val karaokeMode: Boolean = false,
    val sleepRemainSec: Int = 0,
    val quotaExhausted: Boolean = false
)
