/*
 * Holds the server base addresses and expands media paths from responses into full URLs.
 */
package com.veltetra.app.data.api

/**
 * 統一 API 常量。
 * 所有地址通過此文件集中管理。
 */
object ApiConstants {
    const val BASE_URL = "https://app-server.example/canton/"
    const val WS_BASE  = "wss://app-server.example/canton/api/live"
    const val IMG_BASE = "https://app-server.example"

    /**
     * 將服務端返回的相對路徑補齊為完整 URL。
     * 已是絕對 URL（http/https）則原樣返回；空白則返回 null。
     */
    fun mediaUrl(path: String?): String? {
        if (path.isNullOrBlank()) return null
        val trimmed = path.trim()
        if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) return trimmed
        val prefix = if (trimmed.startsWith("/")) trimmed else "/$trimmed"
        return "$IMG_BASE$prefix"
    }
}
