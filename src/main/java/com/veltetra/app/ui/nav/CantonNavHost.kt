/*
 * Builds the app's root screen: a Scaffold whose bottom slot stacks a mini player and a bottom bar
 * according to the current route, and whose body hosts a NavHost that maps each route string to
 * its destination. The PlayerViewModel comes from a composition local. Its state sets a flag that
 * opens an upgrade dialog over whichever page is showing once the quota is exhausted. The route
 * pattern read from the back stack drives both bar choices, and the dialog's login action
 * navigates through the same controller.
 */
package com.veltetra.app.ui.nav

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.veltetra.app.ui.common.UpgradePayDialog
import com.veltetra.app.ui.player.MiniPlayer
import com.veltetra.app.ui.player.PlayerViewModel

/** 提供給所有子頁面使用的全域 PlayerViewModel。 */
val LocalPlayerViewModel = compositionLocalOf<PlayerViewModel> {
    // No default exists: reading this local without a CompositionLocalProvider above it throws, so
    // CantonNavHost must be composed inside one that supplies the view model.
    throw IllegalStateException("PlayerViewModel not provided")
}

@Composable
fun CantonNavHost() {
    val nav = rememberNavController()
    val backStackEntry by nav.currentBackStackEntryAsState()
    // This is the route pattern of the top entry, such as "song/{songId}", not the filled path,
    // and it is null before the first destination is shown.
    val current = backStackEntry?.destination?.route
    val showBottomBar = Routes.showBottomBar(current)
    val showMiniPlayer = Routes.showMiniPlayer(current)

    val playerVm = LocalPlayerViewModel.current
    val playerState by playerVm.state.collectAsState()
    // 全域配額檢查：試聽結束後不在 Player 頁也顯示升級視窗
    val globalUpgradeState = remember { mutableStateOf(false) }
    val quotaShown = playerState.quotaExhausted
    // The effect reruns only when quotaExhausted flips, so a later change to isPlaying alone
    // neither opens nor closes the dialog. The closing check runs after the opening one, so with
    // quota exhausted, nothing playing and currentSongId 0, the flag ends false.
    LaunchedEffect(quotaShown) {
        if (playerState.quotaExhausted && !playerState.isPlaying) {
            globalUpgradeState.value = true
        }
        // 開始播放或未選歌時就關閉
        if (playerState.isPlaying || playerState.currentSongId == 0) {
            globalUpgradeState.value = false
        }
    }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        bottomBar = {
            if (showMiniPlayer || showBottomBar) {
                // MiniPlayer sits above BottomBar; when neither shows, the slot stays empty and
                // the inner padding gets no bottom inset.
                Column {
                    if (showMiniPlayer) {
                        // No navigation options are passed, so each tap pushes another player
                        // entry onto the back stack.
                        MiniPlayer(onClick = { nav.navigate("player") })
                    }
                    if (showBottomBar) {
                        BottomBar(nav)
                    }
                }
            }
        },
    ) { inner ->
        // 外層 Box：承載 NavHost 與疊在其上的全域升級對話框。
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .padding(inner),
            contentAlignment = Alignment.TopStart,
        ) {
        // The host is drawn first in the Box, so the upgrade dialog below is layered over every
        // destination; it starts at "home".
        NavHost(
            navController = nav,
            startDestination = "home",
        ) {
            composable("home") { HomeDestination(nav)(this, it) }
            composable("canton") { CantonDestination(nav)(this, it) }
            composable("radio") { with(RadioRouteContent(nav)) { Content(it) } }
            composable("discover") { DiscoverDestination(nav) }
            composable("profile") { ProfileDestination(nav) }
            composable("login") { LoginDestination(nav) }
            composable("register") { RegisterDestination(nav) }
            composable("forgot") { ForgotPasswordDestination(nav) }
            // Because the argument is IntType, a path such as song/abc does not match this route.
            composable(
            route = "song/{songId}",
            arguments = listOf(navArgument("songId") { type = NavType.IntType }),
            ) {
                SongDetailDestination(nav)(this, it)
            }
            composable(
            route = "article/{articleId}",
            arguments = listOf(navArgument("articleId") { type = NavType.StringType }),
            ) {
                ArticleDestination(nav)(this, it)
            }
            composable(
            route = "artist/{artistName}",
            arguments = listOf(navArgument("artistName") { type = NavType.StringType }),
            ) {
                ArtistDestination(nav)(this, it)
            }
            composable("favorites") { FavoritesDestination(nav)(this, it) }
            composable("history") { HistoryDestination(nav)(this, it) }
            composable("settings") { SettingsDestination(nav)(this, it) }
            composable("karaoke") { KaraokeDestination(nav)(this, it) }
            composable("karaoke_ranking") { KaraokeRankingDestination(nav)(this, it) }
            // title is an optional query argument, so ktv_web/12 alone resolves with title set to
            // an empty string.
            composable(
            route = "ktv_web/{songId}?title={title}",
            arguments = listOf(
            navArgument("songId") { type = NavType.IntType },
            navArgument("title") { type = NavType.StringType; defaultValue = "" },
            ),
            ) {
            with(KtvWebRouteContent(nav)) { Content(it) }
            }
            composable("live") { with(LiveRouteContent(nav)) { Content(it) } }
            // Both query arguments are optional; navigating to plain live_native gives each its
            // declared default.
            composable(
                route = "live_native?title={title}&type={type}",
                arguments = listOf(
                    navArgument("title") { type = NavType.StringType; defaultValue = "鏡頭直播" },
                    navArgument("type") { type = NavType.StringType; defaultValue = "演唱" },
                ),
            ) {
                with(NativeRtmpLiveRouteContent(nav)) { Content(it) }
            }
            // This is separate from the bare live route above: only paths with an integer segment
            // after live/ match here.
            composable(
                route = "live/{streamId}",
                arguments = listOf(navArgument("streamId") { type = NavType.IntType }),
            ) {
                with(LiveDetailRouteContent(nav)) { Content(it) }
            }
            composable("community") { with(CommunityRouteContent(nav)) { Content(it) } }
            composable("friends") { with(FriendsRouteContent(nav)) { Content(it) } }
            composable("events") { with(EventsRouteContent(nav)) { Content(it) } }
            composable("membership") { with(MembershipRouteContent(nav)) { Content(it) } }
            composable("assist") { with(AssistRouteContent(nav)) { Content(it) } }
            composable("player") { PlayerDestination(nav) }
            composable("support") { SupportDestination(nav) }
            composable("about") { AboutDestination(nav) }
            composable("privacy") { PrivacyDestination(nav) }
        }
        // 全域升級對話框（試聽結束時跨頁面觸發）
        if (globalUpgradeState.value) {
            // Dismissing only clears the flag; because the effect is keyed on quotaExhausted, the
            // dialog comes back only after that flag goes false and then true again.
            UpgradePayDialog(
                onDismiss = { globalUpgradeState.value = false },
                onGoLogin = {
                    globalUpgradeState.value = false
                    nav.navigate("login")
                },
                onGoPlayer = { },
            )
        }
        }  // Box
    }
}
