/*
 * Shows the karaoke leaderboard for one of three periods chosen by tabs, and fetches that period's
 * ranking from CantonApi whenever the tab changes. The selected period is kept with
 * rememberSaveable. The loaded list and the error live in plain remember state, and both are
 * cleared and refetched on each period change. The body picks one view from error, loading, empty
 * and list, checked in that order. The api parameter defaults to NetworkModule.api, so another
 * CantonApi can be passed in.
 */
package com.veltetra.app.ui.karaoke

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.KaraokeRankEntry
import com.veltetra.app.ui.common.CenterLoading
import com.veltetra.app.ui.common.EmptyState
import com.veltetra.app.ui.theme.BrandGold
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The ranking's periods: the api/karaoke/ranking period key and its tab. */
private val rankingPeriods = listOf("all" to "總榜", "month" to "本月", "week" to "本週")

/** 唱曲排行榜: each singer's best AI score in the chosen period (api/karaoke/ranking), best first. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KaraokeRankingScreen(navController: NavController, api: CantonApi = NetworkModule.api) {
    // Starts at "all". Because it is saved, it is restored after a configuration change, and the
    // effect then refetches that period.
    var period by rememberSaveable { mutableStateOf("all") }
    var ranking by remember { mutableStateOf<List<KaraokeRankEntry>?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Keyed on period, a tab change restarts the effect. The effect first clears both states, so
    // the spinner shows until the new reply arrives.
    LaunchedEffect(period) {
        ranking = null; error = null
        try {
            // Only the network call runs on Dispatchers.IO. The state writes after it run back in
            // the effect's coroutine.
            val r = withContext(Dispatchers.IO) { api.karaokeRanking(period) }
            // A 2xx reply without a body gives an empty list and the empty-state text, not an
            // error. A non-2xx reply shows its code, for example "載入失敗 (503)".
            if (r.isSuccessful) ranking = r.body()?.ranking.orEmpty() else error = "載入失敗 (${r.code()})"
        } catch (e: Exception) { error = "網絡錯誤: ${e.message ?: ""}" }
    }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("唱曲排行榜", fontFamily = FontFamily.Serif) },
            navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
        )
    }) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            // indexOfFirst would give -1 for an unknown period, but period is only ever set from
            // these keys, so the index stays in 0..2.
            TabRow(selectedTabIndex = rankingPeriods.indexOfFirst { it.first == period }) {
                rankingPeriods.forEach { (key, label) -> Tab(selected = period == key, onClick = { period = key }, text = { Text(label) }) }
            }
            // Copying into a local val lets the when smart-cast list to non-null, which a
            // delegated var does not allow; the same limit is why error needs !! below.
            val list = ranking
            when {
                // The error check comes first. ranking is null after a failure anyway, since it
                // was cleared before the fetch.
                error != null -> EmptyState(error!!)
                list == null -> CenterLoading()
                list.isEmpty() -> EmptyState("呢段時間未有人上榜")
                else -> LazyColumn {
                    // Rows have no key and follow the server's order, and the rank shown comes
                    // from the entry, not the position. A blank display_name falls back to
                    // username, and a blank song_title falls back to a fixed label.
                    items(list) { e ->
                        ListItem(
                            leadingContent = { Text("${e.rank}", fontWeight = FontWeight.Bold, color = BrandGold) },
                            headlineContent = { Text(e.display_name.ifBlank { e.username }) },
                            supportingContent = { Text("${e.level} · ${e.song_title.ifBlank { "清唱" }} · 唱咗 ${e.sing_count} 次") },
                            trailingContent = { Text("${e.best_score} 分", fontWeight = FontWeight.Bold, color = BrandGold) },
                        )
                    }
                }
            }
        }
    }
}
