/*
 * Reports login state and user; defaults mean logged out, no user.
 */
package com.veltetra.app.data.model

data class MeResponse(
    val logged_in: Boolean = false,
    val user: User? = null
)
