/*
 * Defines three playback modes, each pairing a stored key with a display label and icon.
 */
package com.veltetra.app.ui.player

/** 播放模式：列表循環/單曲循環/隨機播放；未知的 key 退回列表循環。 */
enum class PlayMode(val key: String, val label: String, val icon: String) {
    LIST("list", "列表循環", "🔁"),
    ONE("one", "單曲循環", "🔂"),
    SHUFFLE("shuffle", "隨機播放", "🔀");

    companion object {
        /**
         * Key comparison is exact and case-sensitive, so "Shuffle" returns LIST.
         */
        fun fromKey(k: String) = values().firstOrNull { it.key == k } ?: LIST
    }
}
