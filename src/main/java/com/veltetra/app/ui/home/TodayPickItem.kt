/*
 * Adds one list item that shows today's pick as a hero card; playing starts the song and then
 * opens the player, while tapping the card opens the song's detail route.
 */
package com.veltetra.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.navigation.NavController
import com.veltetra.app.data.model.Song
import com.veltetra.app.ui.nav.Routes
import com.veltetra.app.ui.player.PlayerViewModel

/** 今日推薦 */
internal fun LazyListScope.TodayPickItem(
    todayPick: Song?,
    playerVm: PlayerViewModel,
    navController: NavController,
) {
    item {
        // When there is no pick, the item is still added but draws nothing.
        todayPick?.let { s ->
            TodayHero(
                song = s,
                onPlay = {
                    playerVm.playSong(s)
                    navController.navigate("player")
                },
                onClick = { navController.navigate(Routes.song(s.id)) },
            )
        }
    }
}
