/*
 * Builds the rows of the favorites list and the song row shared by library pages.
 * FavoritesItemContent returns a lazy-list item lambda that takes the song at the given index from
 * items and draws it with SongCard, always marked as a favorite. Its heart action is remembered
 * per scope, context and song, and favIds is passed into it. SongCard lays out the cover, title,
 * artist and category in a row that opens the song when tapped, followed by an optional queue
 * button and the heart button.
 */
package com.veltetra.app.ui.profile

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.common.SongCoverPlaceholder
import com.veltetra.app.ui.theme.BrandRed
import kotlinx.coroutines.CoroutineScope

// Row for one favorite song: cover, title, artist/category and an unfavorite button.
fun FavoritesItemContent(
  items: List<Song>,
  navController: NavController,
  scope: CoroutineScope,
  ctx: Context,
  favIds: MutableState<Set<Int>>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
  val song = items[index]
  SongCard(song, navController, true, remember(scope, ctx, song) { ToggleFavoriteAction(scope, ctx, song, favIds) })
}

/**
 * One song row of the library pages: tapping it opens the song page; the heart calls [onFavorite]
 * and, when given, the queue button [onAddQueue].
 */
@Composable
fun SongCard(
  song: Song,
  navController: NavController,
  isFavorite: Boolean,
  onFavorite: () -> Unit,
  onAddQueue: (() -> Unit)? = null,
) {
  // Clipping comes before clickable in the chain, so the press ripple stays inside the rounded
  // corners.
  val modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
  // Remembered per navController and song, so the same click handler is reused across
  // recompositions and replaced only when either of them changes.
  val onClick = remember(navController, song) { OpenSongAction(navController, song) }
  // Padding comes after clickable, so the padded margin is part of the touch area.
  Row(
    modifier = modifier.clickable(onClick = onClick).padding(horizontal = 8.dp, vertical = 8.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    SongCoverPlaceholder(
      title = song.title,
      size = 46,
      imageUrl = song.cover_image
    )
    Spacer(modifier = Modifier.width(12.dp))
    // Weight 1 gives the text column all the width left after the cover and buttons, so long text
    // is shortened instead of pushing the buttons out of the row.
    Column(modifier = Modifier.weight(1f)) {
      Text(
        text = song.title,
        fontFamily = FontFamily.Serif,
        fontSize = 14.sp,
        color = MaterialTheme.colorScheme.onBackground,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
      )
      // Joins artist and category with a middle dot; for example, artist "Artist" and category
      // "Pop" give "Artist · Pop". No overflow is set, so any text past one line is cut off
      // without an ellipsis.
      Text(
        text = song.artist + " ·" + " " + song.category,
        fontSize = 11.sp,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1
      )
    }
    // The queue button appears only when a handler is passed. FavoritesItemContent passes none, so
    // favorite rows show just the heart.
    if (onAddQueue != null) {
      IconButton(onClick = onAddQueue, modifier = Modifier.size(36.dp)) {
        Icon(Icons.AutoMirrored.Filled.PlaylistAdd, contentDescription = "加入播放隊列", modifier = Modifier.size(18.dp))
      }
    }
    // Shows a filled heart and the unfavorite description when isFavorite is true, and an outline
    // heart otherwise; a tap always calls onFavorite.
    IconButton(
      onClick = onFavorite,
      modifier = Modifier.size(36.dp),
      content = {
        Icon(
          imageVector = if (isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
          contentDescription = if (isFavorite) "取消收藏" else "收藏",
          tint = BrandRed,
          modifier = Modifier.size(16.dp)
        )
      }
    )
  }
}
