/*
 * Draws one header line for an artist's group of songs: a round gradient badge holding the
 * artist's first character, then the name in bold serif, then a count of the given songs. The song
 * list is read only for its size.
 */
package com.veltetra.app.ui.canton

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed

/**
 * Artist header row: gradient avatar with the artist's initial, name and song count.
 */
@Composable
internal fun ArtistHeaderRow(artist: String, list: List<Song>) {
    // The 4dp top padding spaces the header from whatever sits above it, and vertical centring
    // lines up the 36dp badge with the shorter text.
    Row(
        modifier = Modifier.padding(top = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // RoundedCornerShape(50) means 50 percent corners, which turns the 36dp square into a
        // circle. Clipping before the background keeps the gradient inside that circle.
        Box(
            modifier = Modifier.size(36.dp).clip(androidx.compose.foundation.shape.RoundedCornerShape(50))
                .background(Brush.linearGradient(listOf(BrandRed.copy(alpha = 0.7f), BrandGold.copy(alpha = 0.5f)))),
            contentAlignment = Alignment.Center
        ) {
            // firstOrNull gives null for an empty name, so the fixed fallback character is shown
            // instead; "Li" would show "L".
            Text(artist.firstOrNull()?.toString() ?: "伶", color = Color.White, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        }
        Spacer(Modifier.width(10.dp))
        Text(artist, color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        Spacer(Modifier.width(8.dp))
        // A list of 12 songs reads "12 首", set smaller and in a muted colour so the name stays
        // dominant.
        Text("${list.size} 首", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
    }
}
