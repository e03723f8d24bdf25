/*
 * Pairs a success flag with the favorited state; both default to false.
 */
package com.veltetra.app.data.model

data class FavoriteResponse(
    val success: Boolean = false,
    val favorited: Boolean = false,
)
