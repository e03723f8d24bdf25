/*
 * Lyrics text plus its title and artist, each defaulting to empty.
 */
package com.veltetra.app.data.model

data class LyricsResponse(
    val lyrics: String = "",
    val title: String = "",
    val artist: String = ""
)
