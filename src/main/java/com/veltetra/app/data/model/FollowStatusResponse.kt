/*
 * Keeps three follow flags defaulting to false; mutual is stored, not derived from the others.
 */
package com.veltetra.app.data.model

data class FollowStatusResponse(
    val following: Boolean = false,
    val follows_me: Boolean = false,
    val mutual: Boolean = false,
)
