/*
 * Three Compose screens reached through a NavController: a favourites list, a play-history list
 * and a settings page. Both list screens follow one pattern. On first composition a coroutine
 * reads stored song ids from PrefsManager and fetches the catalogue from SongRepository on the IO
 * dispatcher. A remembered derivation then joins the two into the rows shown, and a loading flag
 * is cleared whether or not the load succeeded. Playback and queue actions go to the player view
 * model taken from LocalPlayerViewModel, while settings choices live in local state, seeded once
 * from PrefsManager and written back on each selection.
 */
package com.veltetra.app.ui.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.veltetra.app.data.model.Song
import com.veltetra.app.data.repo.SongRepository
import com.veltetra.app.ui.common.CenterLoading
import com.veltetra.app.ui.common.EmptyState
import com.veltetra.app.ui.nav.LocalPlayerViewModel
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.util.PrefsManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first

import org.json.JSONArray

/**
 * Shows the songs whose ids are in the stored favourites, offers in-order and shuffled playback
 * over them, and lets a row be unfavourited in place.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FavoritesScreen(navController: NavController) {
    // Full catalogue from the repository; it stays empty if the fetch fails, which also leaves
    // favs empty.
    val songs = remember { mutableStateOf(emptyList<Song>()) }
    // Favourite ids as ints, read once from preferences; taps on this screen edit it locally so
    // rows vanish without a reload.
    val favIds = remember { mutableStateOf(emptySet<Int>()) }
    // Starts true so the spinner, not the empty state, shows until the first load has finished.
    val loading = remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    val ctx = navController.context
    val playerVm = LocalPlayerViewModel.current
    // Keyed on Unit, so the load runs once when the screen enters composition and not on each
    // recomposition.
    LaunchedEffect(Unit) {
        scope.launch {
            try {
                // Only the first emission is taken, so favourites changed elsewhere afterwards are
                // not picked up; stored entries that are not integers are dropped by mapNotNull,
                // e.g. "12" gives 12 but "abc" gives null and disappears.
                favIds.value = PrefsManager.favorites(ctx).first().mapNotNull { it.toIntOrNull() }.toSet()
                // getSongs returns a Result; only a success replaces songs, and a failure leaves
                // the empty list in place.
                val res = withContext(Dispatchers.IO) { SongRepository.getSongs() }
                res.onSuccess { songs.value = it }
            } catch (_: Exception) { }
            // Outside the try, so loading ends even when reading preferences or fetching throws
            // and the exception is swallowed.
            loading.value = false
        }
    }
    // Recomputed only when either state changes; the result keeps catalogue order, not the order
    // ids were favourited. Example: songs with ids [3, 7, 9] and favIds {9, 3} give [3, 9].
    val favs = remember(songs.value, favIds.value) { songs.value.filter { it.id in favIds.value } }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("? ????", color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, "??", tint = MaterialTheme.colorScheme.onBackground)
                    }
                },
                actions = {
                    if (favs.isNotEmpty()) {
                        // Both buttons start at index 0 of favs; the second passes shuffle = true
                        // for the same list. They appear only when there is something to play.
                        TextButton(onClick = {
                            playerVm.playPlaylist(favs, 0)
                        }) { Text("? ????") }
                        Spacer(Modifier.width(6.dp))
                        TextButton(onClick = {
                            playerVm.playPlaylist(favs, 0, shuffle = true)
                        }) { Text("?? ????") }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { p ->
        Box(
            modifier = Modifier.padding(p).fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Order matters: while loading, favs is still empty, so testing emptiness first would
            // flash the empty state before data arrives.
            when {
                loading.value -> CenterLoading()
                favs.isEmpty() -> EmptyState("\u66ab\u7121\u6536\u85cf\n\u53bb\u9996\u9801\u6216\u66f2\u5eab\u64b3 \u2764 \u6536\u85cf\u4f60\u937e\u610f\u5605\u66f2\u76ee")
                else -> LazyColumn(contentPadding = PaddingValues(8.dp)) {
                    // Song ids are the item keys, which Compose requires to be unique within the
                    // list.
                    items(favs, key = { it.id }) { song ->
                        Column(modifier = Modifier.fillMaxWidth()) {
                            // Every row here is a favourite by construction, so isFavorite is
                            // fixed to true. The handler first removes the id from favIds so the
                            // row disappears at once, then calls toggleFavorite, which relies on
                            // the id still being stored as a favourite so that the toggle removes
                            // it.
                            SongCard(
                                song = song,
                                navController = navController,
                                isFavorite = true,
                                onFavorite = {
                                    favIds.value = favIds.value - song.id
                                    scope.launch { PrefsManager.toggleFavorite(ctx, song.id) }
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lists previously played songs in stored history order, with play-all, add-to-queue and favourite
 * toggling, plus a top-bar action that cuts history to 30 entries.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HistoryScreen(navController: NavController) {
    val songs = remember { mutableStateOf(emptyList<Song>()) }
    // Song ids parsed from the stored history JSON, in stored order; the trim action replaces it.
    val history = remember { mutableStateOf(emptyList<Int>()) }
    val loading = remember { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    val ctx = navController.context
    val playerVm = LocalPlayerViewModel.current
    // Unlike the favourites screen, this collects the flow continuously, so toggling a heart
    // repaints the rows; ids are compared as strings here.
    val favIds by PrefsManager.favorites(ctx).collectAsState(initial = emptySet())
    LaunchedEffect(Unit) {
        scope.launch {
            try {
                // Raw history string; JSONArray throws on malformed text, which lands in the catch
                // and leaves the list empty.
                val raw = PrefsManager.history(ctx).first()
                val arr = JSONArray(raw)
                // Stored history is a JSON array of objects; keep only positive song ids.
                history.value = (0 until arr.length()).mapNotNull {
                    // optJSONObject yields null for entries that are not objects and optInt yields
                    // 0 for a missing id, e.g. [{"id":5},{"ts":1},"x"] becomes [5, 0] and then
                    // [5].
                    arr.optJSONObject(it)?.optInt("id")
                }.filter { id -> id > 0 }
                val res = withContext(Dispatchers.IO) { SongRepository.getSongs() }
                res.onSuccess { songs.value = it }
            } catch (_: Exception) { }
            // Reached after success or after a swallowed failure, so the spinner never stays up.
            loading.value = false
        }
    }
    // Resolves each history id against the catalogue, keeping history order and dropping ids the
    // catalogue lacks. Example: history [9, 2, 4] with songs holding 2 and 9 gives [9, 2]. Each
    // lookup scans the whole song list.
    val list = remember(songs.value, history.value) {
        history.value.mapNotNull { id -> songs.value.firstOrNull { it.id == id } }
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("? ????", color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Filled.ArrowBack, "??", tint = MaterialTheme.colorScheme.onBackground) }
                },
                actions = {
                    HistoryTopBarActions(list, scope, ctx, history)()
                    if (list.isNotEmpty()) {
                        // Rewrites stored history from the resolved list, keeping at most its
                        // first 30 songs, each stamped with the current time and today's date.
                        // Original timestamps and unresolved ids are therefore discarded; with 45
                        // rows shown, 30 are kept.
                        TextButton(onClick = {
                            scope.launch {
                                // LocalDate.toString gives the ISO year-month-day form; it is
                                // computed once, so every entry carries the same date.
                                val today = java.time.LocalDate.now().toString()
                                val arr = org.json.JSONArray()
                                list.take(30).forEach { s ->
                                    arr.put(org.json.JSONObject().apply {
                                        // The timestamp is read per entry, so entries written in
                                        // one pass may differ by a few milliseconds.
                                        put("id", s.id); put("ts", System.currentTimeMillis()); put("date", today)
                                    })
                                }
                                // The write finishes before the in-memory ids change, because
                                // saveHistory is awaited within this coroutine.
                                PrefsManager.saveHistory(ctx, arr.toString())
                                // Mirrors what was just written so list recomputes to the trimmed
                                // songs without re-reading preferences.
                                history.value = list.take(30).map { it.id }
                            }
                        }) { Text("?? ?????") }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { p ->
        Box(
            modifier = Modifier.padding(p).fillMaxSize(),
            contentAlignment = Alignment.TopStart,
        ) {
            // Loading is checked before emptiness for the same reason as on the favourites screen.
            when {
                loading.value -> CenterLoading()
                list.isEmpty() -> EmptyState("\u66ab\u7121\u64ad\u653e\u8a18\u9304")
                else -> LazyColumn(contentPadding = PaddingValues(8.dp)) {
                    // The play-all control is the first lazy item, placed ahead of the song rows;
                    // its callback forwards a destination to navController.navigate.
                    item {
                        Column(modifier = Modifier.fillMaxWidth()) {
                            PlayAllButton(playerVm, list) { screen ->
                                navController.navigate(screen)
                            }
                        }
                    }
                    // Keys must be unique, so this relies on each song appearing only once in
                    // list.
                    items(list, key = { it.id }) { song ->
                        Column(modifier = Modifier.fillMaxWidth()) {
                            // Favourite state comes from the live favIds flow, so the toggle does
                            // not touch local state; the flow's next value updates the heart.
                            SongCard(
                                song = song,
                                navController = navController,
                                isFavorite = song.id.toString() in favIds,
                                onFavorite = { scope.launch { PrefsManager.toggleFavorite(ctx, song.id) } },
                                onAddQueue = { playerVm.enqueue(song) },
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Theme, language, APK download and version page; each selection updates local state at once and
 * is persisted asynchronously.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(navController: NavController) {
    val ctx = navController.context
    val scope = rememberCoroutineScope()
    // Defaults shown until the stored values arrive, and kept if reading them fails.
    var themeMode by remember { mutableStateOf("dark") }
    var lang by remember { mutableStateOf("zh-HK") }
    // Runs directly in the effect's coroutine; if the theme read throws, the language read is
    // skipped and both keep their defaults.
    LaunchedEffect(Unit) {
        try {
            // Only the first value of each flow is used, so later changes made elsewhere are not
            // observed.
            themeMode = PrefsManager.themeMode(ctx).first()
            lang = PrefsManager.lang(ctx).first()
        } catch (_: Exception) { }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("?? ????", color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Filled.ArrowBack, "??", tint = MaterialTheme.colorScheme.onBackground) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { p ->
        Column(
            modifier = Modifier.padding(p).fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text("\u5916\u89c0", color = BrandGold, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
                modifier = Modifier.padding(bottom = 8.dp))

            // Each Triple holds the stored key, the visible label and a description; the key is
            // what is saved and what selection compares against.
            listOf(
                Triple("dark", "\ud83c\udf19 \u6df1\u8272\u6a21\u5f0f\uff08\u58a8\u9ed1\uff09", "\u63a8\u85a6 \u00b7 \u7d05\u91d1\u4e3b\u984c\u6700\u4f73\u5448\u73fe"),
                Triple("light", "\u2600\ufe0f \u6dfa\u8272\u6a21\u5f0f\uff08\u6696\u767d\uff09", "\u65e5\u9593\u95b1\u8b80\u66f4\u8212\u9069"),
                Triple("system", "\ud83d\udd04 \u8ddf\u96a8\u7cfb\u7d71", "\u81ea\u52d5\u914d\u5408\u624b\u6a5f\u8a2d\u5b9a"),
            ).forEach { (key, label, desc) ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .clickable { themeMode = key; scope.launch { PrefsManager.setThemeMode(ctx, key) } }
                        .padding(horizontal = 8.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Weight 1 lets the texts take the remaining width, which pushes the radio
                    // button to the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(label, color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp)
                        Text(desc, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                    }
                    // Row click and radio click run the same update, so either target selects the
                    // option; selection is read from local themeMode, not from storage.
                    RadioButton(
                        selected = themeMode == key,
                        onClick = { themeMode = key; scope.launch { PrefsManager.setThemeMode(ctx, key) } },
                        colors = RadioButtonDefaults.colors(selectedColor = BrandGold),
                    )
                }
            }
            Spacer(Modifier.height(20.dp))

            Text("\u8a9e\u8a00", color = BrandGold, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
                modifier = Modifier.padding(bottom = 8.dp))
            // Pairs of language code and label; the codes zh-HK, zh-CN and en are what setLang
            // receives and what lang is compared against.
            listOf("zh-HK" to "\u7e41\u9ad4\u4e2d\u6587\uff08\u5ee3\u6771\u8a71\uff09", "zh-CN" to "\u7c21\u9ad4\u4e2d\u6587", "en" to "English").forEach { (key, label) ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .clickable {
                            // Local state is set first so the radio moves immediately; the write
                            // is launched in the screen's scope.
                            lang = key
                            scope.launch { PrefsManager.setLang(ctx, key) }
                        }
                        .padding(horizontal = 8.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    Text(label, color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp, modifier = Modifier.weight(1f))
                    RadioButton(
                        selected = lang == key,
                        onClick = { lang = key; scope.launch { PrefsManager.setLang(ctx, key) } },
                        colors = RadioButtonDefaults.colors(selectedColor = BrandGold),
                    )
                }
            }
            Spacer(Modifier.height(20.dp))

            Text("\u4e0b\u8f09", color = BrandGold, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
                modifier = Modifier.padding(bottom = 8.dp))
            // Tapping the row launches downloadApk with the context in the screen's coroutine
            // scope.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable { scope.launch { downloadApk(ctx) } }
                    .padding(horizontal = 8.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("\ud83d\udcf1 \u4e0b\u8f09\u6700\u65b0\u7248 APK", color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp)
                    Text("\u7531 downloads.example \u76f4\u63a5\u4e0b\u8f09\u5b89\u88dd\u5305", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
                }
                Text("\u2197", color = BrandGold, fontSize = 18.sp)
            }
            Spacer(Modifier.height(20.dp))

            Text("\u7248\u672c", color = BrandGold, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif,
                modifier = Modifier.padding(bottom = 8.dp))
            Text("\u7cb5\u66f2\u96c5\u96c6 v3.1.3", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            Text("\u5343\u5e74\u7cb5\u97fb \u00b7 \u6c89\u6d78\u91cd\u751f", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        }
    }
}
