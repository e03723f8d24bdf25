package com.veltetra.app.data.model

/** 歌曲 */
data class Song(
    val id: Int = 0,
    val title: String = "",
    val artist: String = "",
    val category: String = "",
    val sub_category: String = "",
    val difficulty: String = "",
    val description: String = "",
    val lyrics: String = "",
    val gongchepu: String = "",
    val jianpu: String = "",
    val cover_image: String = "",
    val video_url: String = "",
    val duration: Int = 0,
    val views: Int = 0,
    val likes: Int = 0,
    val is_featured: Boolean = false,
    val is_karaoke: Boolean = false,
    val has_audio: Boolean = false,
    val has_karaoke: Boolean = false,
    val has_video: Boolean = false,
)
