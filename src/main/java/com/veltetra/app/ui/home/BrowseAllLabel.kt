/*
 * Renders the browse-all button's label in gold serif type, including the current song count.
 */
package com.veltetra.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.theme.BrandGold

/**
 * 「瀏覽全部曲庫 →」按鈕的標籤，顯示曲庫歌曲數目。
 */
@Composable
internal fun RowScope.BrowseAllLabel(songs: MutableState<List<Song>>) {
    // Reading songs.value during composition makes the label recompose with a new count whenever
    // the state's list is replaced.
    Text(
        "瀏覽全部曲庫 ${songs.value.size} 首 →",
        color = BrandGold, fontFamily = FontFamily.Serif
    )
}
