package com.veltetra.app.data.content

/**
 * Years is free text, not a number, and works keeps list order.
 */
data class FamousArtist(
    val name: String,        // 姓名
    val years: String,       // 生卒年/活躍期
    val role: String,
    val school: String,      // 所屬流派
    val intro: String,       // 簡介
    val works: List<String>  // 代表作
)
