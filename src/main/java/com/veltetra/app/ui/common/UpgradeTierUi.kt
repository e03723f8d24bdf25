package com.veltetra.app.ui.common

// ── 升级页面用的 tier 数据结构 ──
data class UpgradeTierUi(
    val key: String,
    val name: String,
    val icon: String,
    val tagline: String,
    val features: List<String>,
)
