/*
 * Carries a success flag, an optional error and message, and an optional User.
 */
package com.veltetra.app.data.model

data class AuthResponse(
    val success: Boolean = false,
    val error: String? = null,
    val message: String? = null,
    val user: User? = null
)
