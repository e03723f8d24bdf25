package com.veltetra.app.ui.live

import androidx.compose.runtime.Immutable

// ── 开播/直播页面 ───────────────────────────────────────────────────────────

/** 开播信息 — 推流参数（RTMP 地址 / 串流键 / HLS 地址）。 */
@Immutable
internal data class PushInfo(
    val streamId: Int,
    val title: String,
    val rtmpUrl: String,
    val streamKey: String,
    val hlsUrl: String,
)
