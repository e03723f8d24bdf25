/*
 * Data class that bundles a channel's three text fields, its Song list and its Compose colors.
 */
package com.veltetra.app.ui.radio

import androidx.compose.ui.graphics.Color
import com.veltetra.app.data.model.Song

data class RadioChannel(
    val name: String, val icon: String, val desc: String,
    val songs: List<Song>, val colors: List<Color>
)
