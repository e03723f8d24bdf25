/*
 * Builds the scrollable home feed shown inside the pull-to-refresh box. The constructor takes song
 * lists that are already loaded, plus the player view model and the navigation controller. invoke
 * arranges them as the items of one LazyColumn, so the order of the calls sets the order of the
 * sections on screen. A tap either navigates to a named route or opens a song through
 * OtherSongOpenAction.
 */
package com.veltetra.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.player.PlayerViewModel

/**
 * PullToRefreshBox 的内容：由首页各区块组成的 LazyColumn。
 * 播放历史与收藏区块只在对应列表非空时显示。
 */
@Suppress("FunctionName", "ClassName")
internal class HomeScreenPullToRefreshContent(
    private val todayPick: Song,
    private val playerVm: PlayerViewModel,
    private val navController: NavController,
    private val hotSongs: List<Song>,
    private val newSongs: List<Song>,
    private val historySongs: List<Song>,
    private val favoriteSongs: List<Song>,
    private val songs: MutableState<List<Song>>,
) {
    @Composable
    operator fun invoke(scope: BoxScope) {
        LazyColumn(
            contentPadding = PaddingValues(bottom = 24.dp)
        ) {
            // This is called directly in the list-building lambda, not inside item, so it adds its
            // own entries to the column.
            TodayPickItem(todayPick, playerVm, navController)

            item {
                // Reading songs.value inside the item lets only this card recompose when the
                // shared state changes.
                CategoryCards(navController, songs.value)
            }

            item {
                SectionTitle("🔥 最多人收聽", "真實瀏覽量", onAction = { navController.navigate("canton") })
            }

            // Only the first five hot songs are shown. The rank comes from indexOf on the full
            // list, so the third song shown has index 2 and rank 3. The "hot" key prefix keeps
            // these keys apart from the other sections' keys.
            items(
                items = hotSongs.take(5),
                key = { "hot${it.id}" }
            ) { song ->
                HotRow(
                    song = song,
                    rank = hotSongs.indexOf(song) + 1,
                    onClick = OtherSongOpenAction(navController, song)
                )
            }

            RadioBannerItem(navController)

            item {
                NewSongsSection(navController, newSongs)
            }

            // When the list is empty, the whole section and its title are left out, not drawn
            // empty.
            if (historySongs.isNotEmpty()) {
                item {
                    HistorySection(navController, historySongs)
                }
            }

            if (favoriteSongs.isNotEmpty()) {
                item {
                    SectionTitle(
                        title = "❤️ 我的收藏",
                        subtitle = "你嘅心水曲目",
                        onAction = { navController.navigate("favorites") }
                    )
                    // The horizontal row lives inside a single column item, so it scrolls on its
                    // own.
                    LazyRow(
                        contentPadding = PaddingValues(horizontal = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        items(
                            items = favoriteSongs,
                            key = { "fav${it.id}" }
                        ) { song ->
                            SongCard(
                                song = song,
                                onClick = OtherSongOpenAction(navController, song)
                            )
                        }
                    }
                }
            }

            KnowledgeSectionItem(navController)

            // This button goes to the same "canton" route as the action on the hot-songs title.
            item {
                TextButton(
                    onClick = { navController.navigate("canton") },
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                ) { BrowseAllLabel(songs) }
            }
        }
    }
}
