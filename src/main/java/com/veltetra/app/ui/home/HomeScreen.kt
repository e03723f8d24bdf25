/*
 * Builds the home feed in Jetpack Compose. HomeScreen fetches the song catalogue through
 * SongRepository off the main thread and reads play history and favourites once from PrefsManager.
 * Today's pick, the hot, new, history, favourite and artist shelves, and the category counts are
 * all derived from that one song list. Separate loading, refreshing and error flags decide between
 * the spinner, the retry screen and the pull-to-refresh list. The other composables are stateless
 * pieces that report taps through lambdas, which HomeScreen wires to the player from
 * LocalPlayerViewModel and to NavController routes; a song tap starts playback with a queue and
 * then opens that song's route.
 */
package com.veltetra.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.data.model.Song
import com.veltetra.app.data.repo.SongRepository
import com.veltetra.app.ui.common.CenterLoading
import com.veltetra.app.ui.common.ErrorRetry
import com.veltetra.app.ui.common.SongCoverPlaceholder
import com.veltetra.app.ui.nav.LocalPlayerViewModel
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(navController: NavController) {
    // Full catalogue from the last successful fetch. A failed fetch leaves it unchanged, so a
    // failed refresh keeps the old list on screen.
    var songs by remember { mutableStateOf<List<Song>>(emptyList()) }
    // Starts true so the first frame shows the spinner before the LaunchedEffect below has run
    // load(false).
    var loading by remember { mutableStateOf(true) }
    // Drives the pull-to-refresh indicator. Only forced loads set it, so a refresh or retry never
    // swaps the screen back to the full-screen spinner.
    var refreshing by remember { mutableStateOf(false) }
    // Message of the last failed fetch, cleared at the start of every load. It replaces the
    // content only while songs is empty.
    var error by remember { mutableStateOf<String?>(null) }
    // Local preference data.
    var historyIds by remember { mutableStateOf<List<Int>>(emptyList()) }
    // Favourite ids arrive from preferences as strings and are converted to Int so they can be
    // compared with Song.id.
    var favoriteIds by remember { mutableStateOf<Set<Int>>(emptySet()) }
    // Coroutines launched in this scope are cancelled when HomeScreen leaves composition, so a
    // fetch still in flight stops with the screen.
    val scope = rememberCoroutineScope()
    val context = navController.context
    // Player supplied through a composition local. This screen only calls play and clearHistory on
    // it.
    val player = LocalPlayerViewModel.current

    // force = true comes from pull-to-refresh and retry, and force = false from the first load;
    // the flag is also passed to the repository. Both indicator flags are reset after the result,
    // whichever one was set.
    fun load(force: Boolean) {
        if (force) refreshing = true else loading = true
        error = null
        scope.launch {
            // The repository call runs on the IO dispatcher, and execution returns to the scope's
            // dispatcher before the state writes below.
            val result = withContext(Dispatchers.IO) { fetchHomeSongs(force) }
            // On failure songs is kept as it was, and a null exception message falls back to the
            // fixed error text.
            result.onSuccess { songs = it }.onFailure { error = it.message ?: "載入失敗" }
            loading = false
            refreshing = false
        }
    }

    // Reads history and favourites once each with first(), so later preference changes are not
    // picked up until loadLocal runs again. Each read has its own try, so a failure in one still
    // lets the other load.
    fun loadLocal() {
        scope.launch {
            try {
                // History is stored as a JSON string. parseIds turns it into ids in stored order,
                // or an empty list if it cannot be parsed.
                historyIds = parseIds(PrefsManager.history(context).first())
            } catch (_: Exception) {}
            try {
                val ids = PrefsManager.favorites(context).first()
                // Entries that are not whole numbers are dropped by toIntOrNull; for example
                // ["12", "x", "7"] gives {12, 7}.
                favoriteIds = ids.mapNotNull { it.toIntOrNull() }.toSet()
            } catch (_: Exception) {}
        }
    }

    // Keyed on Unit, so it runs once when HomeScreen enters composition and not on recomposition.
    // Both calls only launch coroutines and return at once.
    LaunchedEffect(Unit) {
        load(false)
        loadLocal()
    }

    // Recomputed only when songs changes: the eight songs with the most views, highest first.
    val hotSongs = remember(songs) { songs.sortedByDescending { it.views }.take(8) }
    // Treats a larger id as more recently added and keeps six.
    val newSongs = remember(songs) { songs.sortedByDescending { it.id }.take(6) }
    val todayPick = remember(songs) {
        // The index is days since the Unix epoch (UTC) modulo the catalogue size, so the pick
        // changes once a day and stays the same across recompositions within that day. For
        // example, day 19000 with 7 songs gives 19000 % 7 = 2, which is songs[2]. The empty check
        // prevents a modulo by zero.
        if (songs.isEmpty()) null else songs[(System.currentTimeMillis() / (1000L * 60 * 60 * 24) % songs.size).toInt()]
    }
    // Ordered history.
    val historySongs = remember(songs, historyIds) {
        // Follows history order, skips ids that are no longer in the catalogue, then keeps the
        // first six.
        historyIds.mapNotNull { id -> songs.firstOrNull { it.id == id } }.take(6)
    }
    val favoriteSongs = remember(songs, favoriteIds) {
        // Unlike the history shelf, the order here comes from the catalogue, not from when the
        // songs were favourited.
        songs.filter { favoriteIds.contains(it.id) }.take(6)
    }

    val background = MaterialTheme.colorScheme.background
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A 28dp rounded badge with the brand gradient behind a single-character
                        // mark.
                        Box(
                            modifier = Modifier.size(28.dp)
                                .clip(RoundedCornerShape(6.dp))
                                .background(Brush.linearGradient(listOf(BrandRed, BrandGold))),
                            contentAlignment = Alignment.Center,
                        ) {
                            Text("音", color = Color.White, fontWeight = FontWeight.Bold,
                                fontSize = 12.sp, fontFamily = FontFamily.Serif)
                        }
                        Spacer(Modifier.width(8.dp))
                        Text("粵曲 Music",
                            style = MaterialTheme.typography.titleMedium, fontFamily = FontFamily.Serif)
                    }
                },
                actions = {
                    TopBarAssistAction(navController)
                    IconButton(onClick = { navController.navigate("about") }) {
                        Text("ⓘ", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        containerColor = background,
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // The order of checks matters. The spinner wins during the first load, the retry
            // screen appears only when there is nothing to list, and otherwise the list shows even
            // if the last refresh failed.
            when {
                loading -> CenterLoading()
                // Retry calls load(true), which sets refreshing rather than loading. With error
                // cleared and songs still empty, the list branch shows its refresh indicator while
                // the fetch runs.
                error != null && songs.isEmpty() -> ErrorRetry(error ?: "載入失敗", { load(true) })
                else -> PullToRefreshBox(
                    isRefreshing = refreshing,
                    onRefresh = { load(true) },
                ) {
                    // The 120dp bottom content padding lets the last item scroll that far above
                    // the bottom edge.
                    LazyColumn(
                        contentPadding = PaddingValues(bottom = 120.dp),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // -------- Today's recommendation hero --------
                        if (todayPick != null) item {
                            // todayPick is a local val, so the null check above smart-casts it
                            // here. play receives the whole catalogue as the queue, with the tag
                            // "today".
                            TodayHero(todayPick, onPlay = { player.play(todayPick, songs, "today") },
                                onClick = { navController.navigate("song/${todayPick.id}") })
                        }

                        // -------- Category quick access --------
                        item { CategoryCards(navController, songs) }

                        // -------- Continue listening --------
                        if (historySongs.isNotEmpty()) item {
                            Column {
                                // The action clears history through the player. This screen's
                                // historyIds is refreshed only by loadLocal, so the shelf is not
                                // emptied by this call alone.
                                SectionTitle("🕘 繼續聽", "按播放順序 · 共 ${historySongs.size} 首",
                                    onAction = { player.clearHistory() })
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 16.dp),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    // Keys are prefixed per shelf, so a song shown on several
                                    // shelves still has a distinct key in each row. A tap plays
                                    // with the history shelf as the queue and then navigates to
                                    // the song.
                                    items(historySongs, key = { "h_${it.id}" }) { s ->
                                        SongCard(s, onClick = {
                                            player.play(s, historySongs, "history")
                                            navController.navigate("song/${s.id}")
                                        })
                                    }
                                }
                            }
                        }

                        // -------- Hot --------
                        item {
                            Column {
                                SectionTitle("🔥 最多人收聽", "真實瀏覽量", onAction = {})
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 16.dp),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    // The queue is the hot shelf itself, so playback moves through
                                    // the top eight by views.
                                    items(hotSongs, key = { "hot_${it.id}" }) { s ->
                                        SongCard(s, onClick = {
                                            player.play(s, hotSongs, "hot")
                                            navController.navigate("song/${s.id}")
                                        })
                                    }
                                }
                            }
                        }

                        // -------- Favorites ranking --------
                        if (favoriteSongs.isNotEmpty()) item {
                            Column {
                                SectionTitle("❤️ 收藏榜", "你最愛的唱片 · 共 ${favoriteSongs.size} 首",
                                    onAction = {})
                                Column(modifier = Modifier.padding(horizontal = 16.dp)) {
                                    // Rank is idx + 1, so HotRow numbers favourites from 01 in
                                    // catalogue order.
                                    favoriteSongs.forEachIndexed { idx, s ->
                                        HotRow(s, idx + 1, onClick = {
                                            player.play(s, favoriteSongs, "favorite")
                                            navController.navigate("song/${s.id}")
                                        })
                                    }
                                }
                            }
                        }

                        // -------- New release --------
                        item {
                            Column {
                                SectionTitle("✨ 最近收錄", "新近加入唱片庫", onAction = {})
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 16.dp),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    // Unlike the other shelves, the queue here is the full
                                    // catalogue, not just the six cards shown.
                                    items(newSongs, key = { "new_${it.id}" }) { s ->
                                        SongCard(s, onClick = {
                                            player.play(s, songs, "new")
                                            navController.navigate("song/${s.id}")
                                        })
                                    }
                                }
                            }
                        }

                        // -------- Artist chips --------
                        item {
                            // Computed inside the item body each time this item composes: the
                            // first ten distinct non-blank artist names, in catalogue order.
                            val artists = songs.map { it.artist }.filter { it.isNotBlank() }.distinct().take(10)
                            if (artists.isNotEmpty()) {
                                Column {
                                    SectionTitle("🎙️ 代表唱家", "粵韻千秋 · 一脈相承", onAction = {})
                                    LazyRow(
                                        contentPadding = PaddingValues(horizontal = 16.dp),
                                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                                    ) {
                                        // The name is URL-encoded as UTF-8 before it goes into the
                                        // route, so characters such as '/' stay inside one path
                                        // segment. URLEncoder turns spaces into '+'.
                                        items(artists) { a ->
                                            ArtistChip(a, "粵曲名家", onClick = {
                                                navController.navigate("artist/${java.net.URLEncoder.encode(a, "UTF-8")}")
                                            })
                                        }
                                    }
                                }
                            }
                        }

                        // -------- Radio --------
                        item {
                            RadioBanner(onClick = { navController.navigate("radio") })
                        }

                        // -------- Knowledge hub --------
                        item {
                            Column {
                                SectionTitle("📚 粵曲小知識", "文化脈絡", onAction = {})
                                LazyRow(
                                    contentPadding = PaddingValues(horizontal = 16.dp),
                                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                                ) {
                                    // Static cards, each opening a fixed article route. No
                                    // catalogue data is involved.
                                    item { KnowledgeCard("📜", "何謂「羅賦仙腔」？",
                                        "薛覺先嗓音特徵、開創者、與尹派的同源與分野。",
                                        onClick = { navController.navigate("article/luofuxian") }) }
                                    item { KnowledgeCard("🏮", "「紅船」入粵曲的時代印記",
                                        "曲目反映近代中國與西方的緊張關係。",
                                        onClick = { navController.navigate("article/redboat") }) }
                                    item { KnowledgeCard("🌙", "中秋賞月曲介紹",
                                        "原詞與英譯，聽唱對照。",
                                        onClick = { navController.navigate("article/midautumn") }) }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

// Extracts the positive "id" fields from a JSON array of history entries.
private fun parseIds(raw: String): List<Int> = try {
    // JSONArray parses the whole string. optJSONObject returns null for entries that are not
    // objects, and optInt returns 0 when "id" is missing, so the > 0 filter drops both cases. For
    // example, [{"id":5},{},7] gives [5].
    val arr = JSONArray(raw)
    (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.optInt("id") }.filter { it > 0 }
} catch (_: Exception) {
    // Text that is not a valid JSON array makes the JSONArray constructor throw, and the caller
    // gets an empty list.
    emptyList()
}

/**
 * Hero card for one song. The outer 16dp padding comes before height and clip, so it acts as a
 * margin. The inner 20dp padding comes after clickable, so the whole 190dp area is tappable. The
 * play pill has its own clickable, so taps on it call onPlay and taps elsewhere call onClick.
 */
@Composable
internal fun TodayHero(song: Song, onPlay: () -> Unit, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .height(190.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        BrandRed.copy(alpha = 0.92f),
                        BrandRed.copy(alpha = 0.55f),
                        BrandGold.copy(alpha = 0.28f),
                    )
                )
            )
            .clickable(onClick = onClick)
            .padding(20.dp),
    ) {
        Column(Modifier.fillMaxSize()) {
            Surface(
                shape = RoundedCornerShape(50),
                color = BrandGold,
            ) {
                Text(
                    "🌸 今日推薦",
                    color = Color(0xFF080810),
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                )
            }
            // The weighted spacer takes the remaining height, pushing the title, subtitle and play
            // row to the bottom of the card.
            Spacer(Modifier.weight(1f))
            Text(
                song.title,
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = FontFamily.Serif,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            Text("${song.artist} · ${song.category}",
                color = Color.White.copy(alpha = 0.85f), fontSize = 12.sp, maxLines = 1)
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    shape = RoundedCornerShape(50),
                    color = BrandGold,
                    modifier = Modifier.clickable(onClick = onPlay),
                ) {
                    Text(
                        "▶ 立即播放",
                        color = Color.White,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(horizontal = 18.dp, vertical = 8.dp),
                    )
                }
                Spacer(Modifier.weight(1f))
                Text("千年粵韻 · 沉浸重生", color = Color.White.copy(alpha = 0.7f), fontSize = 10.sp)
            }
        }
    }
}

/**
 * Five fixed categories laid out 3 + 2. Each card counts the catalogue songs whose category equals
 * that name exactly, and every card opens the same "canton" route.
 */
@Composable
internal fun CategoryCards(navController: NavController, songs: List<Song>) {
    val cats = listOf(
        Triple("折子戲", "🎭", "經典選段"),
        Triple("經典粵曲", "🎼", "傳世名曲"),
        Triple("粵曲小調", "🎵", "廣東音樂"),
        Triple("時代曲", "🎬", "時代金曲"),
        Triple("南音", "🕯", "嶺南說唱"),
    )
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top) {
            cats.take(3).forEach { (name, icon, sub) ->
                CategoryCard(name, icon, sub, songs.count { it.category == name },
                    modifier = Modifier.weight(1f),
                    onClick = { navController.navigate("canton") })
            }
        }
        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top) {
            cats.drop(3).forEach { (name, icon, sub) ->
                CategoryCard(name, icon, sub, songs.count { it.category == name },
                    modifier = Modifier.weight(1f),
                    onClick = { navController.navigate("canton") })
            }
            // An empty third weighted slot gives the two cards in this row the same width as the
            // three above; with spacedBy(10.dp) both rows have three slots and two gaps.
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * clip comes before clickable so the ripple is cut to the 14dp rounded corners. The count is shown
 * as given, including zero.
 */
@Composable
private fun CategoryCard(
    name: String, icon: String, sub: String, count: Int,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    val cardHeight = 84.dp
    Surface(
        modifier = modifier
            .height(cardHeight)
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(icon, fontSize = 20.sp)
            // Takes the space left in the column, so the name and count sit at the bottom of the
            // fixed 84dp card.
            Spacer(Modifier.weight(1f))
            Text(name, color = MaterialTheme.colorScheme.onBackground,
                fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                fontFamily = FontFamily.Serif, maxLines = 1)
            Text("$sub · $count 首", color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 9.sp, maxLines = 1)
        }
    }
}

/**
 * The title and subtitle column takes all the width left after the trailing text button, which
 * calls onAction.
 */
@Composable
internal fun SectionTitle(title: String, subtitle: String, onAction: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 8.dp, top = 18.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = MaterialTheme.colorScheme.onBackground,
                fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp)
        }
        TextButton(onClick = onAction, contentPadding = PaddingValues(horizontal = 8.dp)) {
            Text("全部", color = BrandRed, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * The modifier order is outer padding, then clip and clickable, then inner 6dp padding, so the
 * rounded ripple covers the row inside its margins.
 */
@Composable
internal fun HotRow(song: Song, rank: Int, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // %02d pads the rank to two digits (3 becomes "03", 12 stays "12"). Ranks 1 to 3 are drawn
        // in gold and the rest in the outline colour.
        Text("%02d".format(rank), modifier = Modifier.width(32.dp),
            color = if (rank <= 3) BrandGold
            else MaterialTheme.colorScheme.outline,
            fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        SongCoverPlaceholder(title = song.title, size = 46, imageUrl = song.cover_image)
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(song.title, color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp, fontFamily = FontFamily.Serif, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${song.artist} · ${song.category}", color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp, maxLines = 1)
        }
        Text("👁 ${song.views}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp)
    }
}

/**
 * The fixed 130dp width minus 8dp padding on each side leaves 114dp, which matches the size passed
 * to the cover placeholder.
 */
@Composable
internal fun SongCard(song: Song, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .width(130.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            SongCoverPlaceholder(title = song.title, size = 114, imageUrl = song.cover_image, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(6.dp))
            Text(song.title, color = MaterialTheme.colorScheme.onBackground,
                fontSize = 12.sp, fontFamily = FontFamily.Serif, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(song.artist, color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
internal fun ArtistChip(name: String, role: String, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .width(110.dp)
            .height(96.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(modifier = Modifier.padding(10.dp),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(RoundedCornerShape(50))
                    .background(Brush.linearGradient(listOf(BrandRed.copy(alpha = 0.7f), BrandGold.copy(alpha = 0.5f)))),
                contentAlignment = Alignment.Center,
            ) {
                // Shows the first character of the name. The fallback character appears only for
                // an empty name, which HomeScreen's blank filter never passes.
                Text(name.firstOrNull()?.toString() ?: "伶", color = Color.White,
                    fontSize = 18.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            }
            Spacer(Modifier.height(6.dp))
            Text(name, color = MaterialTheme.colorScheme.onBackground, fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(role, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 9.sp)
        }
    }
}

/**
 * Uses the same margin, clip, clickable, inner-padding order as TodayHero. The arrow icon has a
 * null contentDescription, so accessibility services treat it as decorative.
 */
@Composable
internal fun RadioBanner(onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .height(88.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(
                Brush.linearGradient(
                    listOf(BrandGold.copy(alpha = 0.32f), BrandRed.copy(alpha = 0.4f))
                )
            )
            .clickable(onClick = onClick)
            .padding(16.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("📻", fontSize = 32.sp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text("粵曲電台", color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 17.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                Text("主題頻道 · 24 小時連續播放", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
            Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * The title is cut to one line and the subtitle to two lines with an ellipsis, inside a fixed 170
 * × 96dp card.
 */
@Composable
internal fun KnowledgeCard(icon: String, title: String, subtitle: String, onClick: () -> Unit) {
    Surface(
        modifier = Modifier
            .width(170.dp)
            .height(96.dp)
            .clip(RoundedCornerShape(14.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(icon, fontSize = 20.sp)
            Spacer(Modifier.height(6.dp))
            Text(title, color = MaterialTheme.colorScheme.onBackground,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif, maxLines = 1)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * A thin suspend wrapper: force goes straight to SongRepository.getSongs, and the Result comes
 * back to load, which handles it with onSuccess and onFailure.
 */
private suspend fun fetchHomeSongs(force: Boolean): Result<List<Song>> =
    SongRepository.getSongs(force = force)
