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
    // Reading LocalPlayerViewModel.current with no provider above it fails at composition with
    // this exception instead of falling back to a default.
    throw IllegalStateException("PlayerViewModel not provided")
}

@Composable
fun CantonNavHost() {
    val nav = rememberNavController()
    val backStackEntry by nav.currentBackStackEntryAsState()
    // Null until the graph has set its first destination; Routes.showBottomBar and
    // Routes.showMiniPlayer receive that null too.
    val current = backStackEntry?.destination?.route
    val showBottomBar = Routes.showBottomBar(current)
    val showMiniPlayer = Routes.showMiniPlayer(current)

    val playerVm = LocalPlayerViewModel.current
    val playerState by playerVm.state.collectAsState()
    // 全域配額檢查：試聽結束後不在 Player 頁也顯示升級視窗
    val globalUpgradeState = remember { mutableStateOf(false) }
    val quotaShown = playerState.quotaExhausted
    // Keyed only on quotaExhausted, so this reruns only when that flag flips; changes to isPlaying
    // or currentSongId alone do not rerun it. It reads playerState as of the recomposition that
    // launched it.
    LaunchedEffect(quotaShown) {
        // The open check comes first, so when playback or an unset song (id 0) also holds, the
        // close check below wins.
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
                // The mini player sits above the bottom bar; either can show without the other.
                Column {
                    if (showMiniPlayer) {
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
        // The route strings below must match the ones passed to navigate, such as "player" and
        // "login".
        NavHost(
            navController = nav,
            startDestination = "home",
        ) {
            composable("home") { com.veltetra.app.ui.home.HomeRoute(nav) }
            composable("canton") { com.veltetra.app.ui.cantonese.CantoneseRoute(nav) }
            composable("radio") { com.veltetra.app.ui.radio.RadioRoute(nav) }
            composable("discover") { com.veltetra.app.ui.discover.DiscoverRoute(nav) }
            composable("profile") { com.veltetra.app.ui.profile.ProfileRoute(nav) }
            composable("login") { com.veltetra.app.ui.profile.LoginRoute(nav) }
            composable("register") { com.veltetra.app.ui.profile.RegisterRoute(nav) }
            composable("forgot") { com.veltetra.app.ui.profile.ForgotPasswordRoute(nav) }
            composable(
                route = "song/{songId}",
                arguments = listOf(navArgument("songId") { type = NavType.IntType }),
            ) {
                com.veltetra.app.ui.player.SongDetailRoute(nav)
            }
            composable(
                route = "article/{articleId}",
                arguments = listOf(navArgument("articleId") { type = NavType.StringType }),
            ) {
                com.veltetra.app.ui.discover.ArticleRoute(nav)
            }
            composable(
                route = "artist/{artistName}",
                arguments = listOf(navArgument("artistName") { type = NavType.StringType }),
            ) {
                com.veltetra.app.ui.artist.ArtistRoute(nav)
            }
            composable("favorites") { com.veltetra.app.ui.profile.FavoritesRoute(nav) }
            composable("history") { com.veltetra.app.ui.profile.HistoryRoute(nav) }
            composable("settings") { com.veltetra.app.ui.profile.SettingsRoute(nav) }
            composable("karaoke") { com.veltetra.app.ui.karaoke.KaraokeRoute(nav) }
            composable("karaoke_ranking") {
                com.veltetra.app.ui.karaoke.KaraokeRankingRoute(nav)
            }
            // title has a default, so "ktv_web/12" matches and title is ""; a songId that is not
            // an integer does not match this route.
            composable(
                route = "ktv_web/{songId}?title={title}",
                arguments = listOf(
                    navArgument("songId") { type = NavType.IntType },
                    navArgument("title") { type = NavType.StringType; defaultValue = "" },
                ),
            ) {
                com.veltetra.app.ui.karaoke.KtvWebRoute(nav)
            }
            composable("live") { com.veltetra.app.ui.live.LiveRoute(nav) }
            // Both query arguments have defaults, so a bare "live_native" opens with "鏡頭直播" and
            // "演唱".
            composable(
                route = "live_native?title={title}&type={type}",
                arguments = listOf(
                    navArgument("title") { type = NavType.StringType; defaultValue = "鏡頭直播" },
                    navArgument("type") { type = NavType.StringType; defaultValue = "演唱" },
                ),
            ) {
                com.veltetra.app.ui.live.LiveNativeRoute(nav)
            }
            // "live" and "live/{streamId}" are separate destinations; only the second takes an id.
            composable(
                route = "live/{streamId}",
                arguments = listOf(navArgument("streamId") { type = NavType.IntType }),
            ) {
                com.veltetra.app.ui.live.LiveStreamRoute(nav)
            }
            composable("community") { com.veltetra.app.ui.community.CommunityRoute(nav) }
            composable("friends") { com.veltetra.app.ui.community.FriendsRoute(nav) }
            composable("events") { com.veltetra.app.ui.live.EventsRoute(nav) }
            composable("membership") { com.veltetra.app.ui.membership.MembershipRoute(nav) }
            composable("assist") { com.veltetra.app.ui.assist.AssistRoute(nav) }
            composable("player") { com.veltetra.app.ui.player.PlayerRoute(nav) }
            composable("support") { com.veltetra.app.ui.support.SupportRoute(nav) }
            composable("about") { com.veltetra.app.ui.about.AboutRoute(nav) }
            composable("privacy") { com.veltetra.app.ui.about.PrivacyRoute(nav) }
        }
        // 全域升級對話框（試聽結束時跨頁面觸發）
        if (globalUpgradeState.value) {
            // Declared after the NavHost inside the same Box, so it is drawn over whichever page
            // is showing.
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
