/*
 * Shows a song browser: the screen loads the whole song list from SongRepository once and keeps
 * it, with loading, refresh and error flags, in remembered state. The selected tab picks one of
 * four panes to render. Every pane gets the same list and the current search text and filters it
 * on each recomposition, so typing or switching tabs never fetches again. Two panes narrow songs
 * by category, one groups them by artist and one by school. Every song card is drawn by SongRow,
 * and a pull or the retry button calls load(true) to force a fresh fetch.
 */
package com.veltetra.app.ui.canton

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.data.model.Song
import com.veltetra.app.data.repo.SongRepository
import com.veltetra.app.ui.common.CenterLoading
import com.veltetra.app.ui.common.DifficultyChip
import com.veltetra.app.ui.common.EmptyState
import com.veltetra.app.ui.common.ErrorRetry
import com.veltetra.app.ui.common.SongCoverPlaceholder
import com.veltetra.app.ui.nav.Routes
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 唱粵曲：按曲藝分類（經典／流行／名伶／流派）瀏覽歌曲。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CantonScreen(navController: NavController) {
    // The list and status flags use plain remember, while query and tab use rememberSaveable. A
    // recreated screen therefore keeps its search text and tab but starts again with an empty list
    // and loading = true, and the LaunchedEffect fetches once more.
    var songs by remember { mutableStateOf<List<Song>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var refreshing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var query by rememberSaveable { mutableStateOf("") }
    var tab by rememberSaveable { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    // force picks which indicator shows: false sets the full-screen spinner, true sets the
    // pull-to-refresh indicator, so a refresh keeps the current list on screen.
    fun load(force: Boolean) {
        if (force) refreshing = true else loading = true
        error = null
        scope.launch {
            // runCatching turns both a thrown exception and a failed result from getOrThrow into
            // one Result, and the work runs on the IO dispatcher rather than the main thread.
            val result = withContext(Dispatchers.IO) { runCatching { SongRepository.getSongs(force).getOrThrow() } }
            // On failure songs is left as it was, so a failed refresh keeps the earlier list; a
            // null message falls back to the default text.
            result.onSuccess { songs = it }.onFailure { error = it.message ?: "載入失敗" }
            // Both flags are cleared after success and after failure, so whichever indicator load
            // set is always switched off.
            loading = false
            refreshing = false
        }
    }
    // The Unit key runs this once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        load(false)
    }

    // The order must match the indexes in the when below: 0 to 2 pick their own panes, and 3 (or
    // any higher index) goes to SchoolPane.
    val tabs = listOf("經典", "流行", "名伶", "流派")

    Scaffold(
        topBar = { TopAppBar(title = { Text("唱粵曲") }) },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Karaoke portal cards
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                // The same shape is passed to clip and to Surface, so the click ripple stays
                // inside the rounded corners.
                Surface(modifier = Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).clickable { navController.navigate("karaoke") }, color = BrandRed.copy(alpha=0.1f), shape = RoundedCornerShape(14.dp)) {
                    Text("卡拉OK", modifier = Modifier.padding(16.dp))
                }
                Surface(modifier = Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).clickable { navController.navigate("karaoke_ranking") }, color = MaterialTheme.colorScheme.surfaceVariant, shape = RoundedCornerShape(14.dp)) {
                    Text("K歌排行", modifier = Modifier.padding(16.dp))
                }
            }
            OutlinedTextField(value = query, onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text("搜尋曲名或名伶") },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                singleLine = true, shape = RoundedCornerShape(50))
            TabRow(selectedTabIndex = tab, containerColor = MaterialTheme.colorScheme.background, contentColor = BrandGold) {
                tabs.forEachIndexed { i, t -> Tab(selected = tab == i, onClick = { tab = i }, text = { Text(t) }) }
            }
            Box(modifier = Modifier.weight(1f)) {
                when {
                    loading -> CenterLoading()
                    // The error view appears only when nothing is loaded yet. If a refresh fails
                    // while 30 songs are shown, the list stays, the error text is not displayed,
                    // and a pull retries.
                    error != null && songs.isEmpty() -> ErrorRetry(error ?: "載入失敗") { load(true) }
                    else -> PullToRefreshBox(isRefreshing = refreshing, onRefresh = { load(true) }) {
                        when (tab) {
                            0 -> ClassicPane(songs, query, navController)
                            1 -> PopularPane(songs, query, navController)
                            2 -> ArtistPane(songs, query, navController)
                            else -> SchoolPane(songs, query, navController)
                        }
                    }
                }
            }
        }
    }
}

/**
 * A song must first match one of the given categories. The query then matches title or artist,
 * ignoring case, and a blank query such as "  " keeps every song in those categories.
 */
private fun filterSongs(songs: List<Song>, query: String, cats: List<String>): List<Song> =
    songs.filter { it.category in cats }
        .filter { query.isBlank() || it.title.contains(query, true) || it.artist.contains(query, true) }

@Composable
private fun ClassicPane(songs: List<Song>, query: String, nav: NavController) {
    // A song whose category is none of the five used here and in SchoolPane shows up only in the
    // artist pane.
    SongGrid(filterSongs(songs, query, listOf("折子戲", "經典粵曲", "南音")), nav)
}

@Composable
private fun PopularPane(songs: List<Song>, query: String, nav: NavController) {
    SongGrid(filterSongs(songs, query, listOf("時代曲", "粵曲小調")), nav)
}

@Composable
private fun ArtistPane(songs: List<Song>, query: String, nav: NavController) {
    // 按名伶合併，歌越多排越前
    val grouped = remember(songs) {
        // groupBy keeps the order in which artists first appear, and the stable sort keeps that
        // order among ties. For example, songs by A, B, A give A (2) then B (1). Keying remember
        // on songs means regrouping happens only when the list changes, not on each keystroke.
        songs.groupBy { it.artist }.entries.sortedByDescending { it.value.size }
    }
    // Unlike the other panes, the query here matches only the artist name, and no category filter
    // applies.
    val filtered = grouped
        .filter { query.isBlank() || it.key.contains(query, true) }
    if (filtered.isEmpty()) { EmptyState("沒有符合的名伶"); return }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        for ((artist, list) in filtered) {
            // The "g_" prefix keeps header keys apart from song keys in the same LazyColumn, which
            // rejects duplicate keys.
            item(key = "g_$artist") { ArtistHeaderRow(artist, list) }
            // The content lambda gets an index into this artist's list and reads list[it].
            items(list.size, key = ArtistItemKey({ "a_${(it as Song).id}" }, list),
                contentType = ArtistItemContentType(ArtistItemsDefaultContentType, list)) { SongRow(list[it], nav) }
        }
    }
}

@Composable
private fun SchoolPane(songs: List<Song>, query: String, nav: NavController) {
    // This list fixes the order in which schools appear, each with its icon and description.
    val schools = listOf(
        Triple("折子戲",   "🎭", "全劇最精彩嘅獨立選段，任白唐滌生經典多出自呢度"),
        Triple("經典粵曲", "🎼", "傳世名曲，粵曲藝術嘅巔峰之作"),
        Triple("粵曲小調", "🎵", "廣東音樂填詞，旋律優美朗朗上口"),
        Triple("時代曲",   "🎬", "粵語時代金曲，呂文成何柳堂遺韻"),
        Triple("南音",     "🕯", "嶺南說唱之祖，蒼涼婉轉訴離愁")
    )
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        for ((cat, icon, desc) in schools) {
            // This is the same title-or-artist test as filterSongs, applied to one category at a
            // time.
            val list = songs.filter { it.category == cat }
                .filter { query.isBlank() || it.title.contains(query, true) || it.artist.contains(query, true) }
            // Schools with no matching songs are left out, so when nothing matches only the footer
            // shows and no empty-state message appears.
            if (list.isEmpty()) continue
            item(key = "s_$cat") { SchoolSection(cat, icon, desc, list, nav) }
        }
        // The footer is always added last, even when no school is listed.
        item { SchoolFooter(nav) }
    }
}

@Composable
private fun SongGrid(songs: List<Song>, nav: NavController) {
    // With no songs the empty-state message replaces the grid and nothing else is composed.
    if (songs.isEmpty()) { EmptyState("沒有符合的歌曲"); return }
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // Song ids serve as keys, so they must be unique within the list.
        items(songs.size, key = { songs[it].id }) { SongRow(songs[it], nav) }
    }
}

/** One song as a card: cover, title, artist · category and level; a tap opens the song page. */
@Composable
private fun SongRow(song: Song, nav: NavController) {
    Surface(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable { NavigateToSong(nav, song) },
        color = MaterialTheme.colorScheme.surfaceVariant, shape = RoundedCornerShape(12.dp)
    ) {
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            SongCoverPlaceholder(title = song.title, size = 44, imageUrl = song.cover_image)
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column whatever width is left after the cover and spacer,
            // so long titles end in an ellipsis instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                Text(song.title, color = MaterialTheme.colorScheme.onBackground, fontFamily = FontFamily.Serif,
                    fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text("${song.artist} · ${song.category}", color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                DifficultyChip(song.difficulty)
            }
        }
    }
}

/** A school (category): its icon, name, song count and description, then its songs. */
@Composable
private fun SchoolSection(cat: String, icon: String, desc: String, list: List<Song>, nav: NavController) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("$icon $cat", color = BrandGold, fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            Spacer(Modifier.width(8.dp))
            Text("${list.size} 首", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        }
        Text(desc, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        // All of a school's songs are composed inside its single lazy item, so they are not loaded
        // one by one as they scroll into view.
        list.forEach { SongRow(it, nav) }
    }
}

/** The end of the schools list: a way on to the knowledge pages. */
@Composable
private fun SchoolFooter(nav: NavController) {
    // The whole full-width line is clickable, and the padding after clickable lies inside the tap
    // area.
    Text("想知多啲各流派嘅來歷？去「發現」睇粵曲知識 →", color = BrandGold, fontSize = 13.sp,
        modifier = Modifier.fillMaxWidth().clickable { nav.navigate(Routes.DISCOVER) }.padding(vertical = 12.dp))
}
