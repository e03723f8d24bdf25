/*
 * Holds one karaoke leaderboard row: the user, their best score with pitch, rhythm, emotion and
 * diction values, and the song sung.
 */
package com.veltetra.app.data.model

/**
 * song_id is the only nullable field, while the others fall back to zero, empty strings or a fixed
 * level label; score_time is kept as raw text.
 */
data class KaraokeRankEntry(
    val rank: Int = 0,
    val user_id: Int = 0,
    val username: String = "",
    val display_name: String = "",
    val avatar: String = "",
    val level: String = "新手",
    val best_score: Int = 0,
    val pitch: Int = 0,
    val rhythm: Int = 0,
    val emotion: Int = 0,
    val diction: Int = 0,
    val song_title: String = "",
    val song_id: Int? = null,
    val sing_count: Int = 0,
    val score_time: String = "",
)
