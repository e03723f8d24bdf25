package com.veltetra.app.data.model

/** 通用简单响应 */
data class SimpleResponse(
    val success: Boolean = false,
    val message: String? = null,
    val error: String? = null,
    val viewers: Int? = null,
)
