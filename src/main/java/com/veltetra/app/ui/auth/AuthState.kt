package com.veltetra.app.ui.auth

import androidx.compose.runtime.Immutable

/**
 * AuthState — 带 loading/error/success 的屏幕状态。
 */
@Immutable
data class AuthState(
    val loading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false,
    val message: String = "",
)
