package com.veltetra.app.ui.membership

/**
 * Private top-level class, so only this file can use it.
 */
private data class Tier(
    val key: String,
    val name: String,
    val icon: String,
    val tagline: String,
    val benefits: List<String>,
    /** 是否應該以「最受歡迎」徽章突出顯示 */
    val popular: Boolean,
)
