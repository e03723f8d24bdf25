/*
 * Draws the app's bottom navigation from a fixed list of five routes and switches tabs through the
 * NavHostController. The highlighted tab follows the controller's current back stack entry. Each
 * tap navigates with options that save the state of the tab being left and restore the state of
 * the target.
 */
package com.veltetra.app.ui.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

/**
 * List order is the order the tabs appear in, from the start edge of the bar.
 */
private val bottomItems = listOf(
    BottomItem(Routes.HOME, "首頁", Icons.Filled.Home),
    BottomItem(Routes.CANTON, "唱粵曲", Icons.Filled.LibraryMusic),
    BottomItem(Routes.RADIO, "電台", Icons.Filled.Radio),
    BottomItem(Routes.DISCOVER, "發現", Icons.Filled.Explore),
    BottomItem(Routes.PROFILE, "我的", Icons.Filled.Person),
)

/**
 * The five main tabs; a tab keeps one copy of its page on the back stack.
 */
@Composable
fun BottomBar(nav: NavHostController) {
    // Observed as state, so the highlight moves whenever navigation changes the top entry.
    val current by nav.currentBackStackEntryAsState()
    NavigationBar(containerColor = MaterialTheme.colorScheme.surface) {
        bottomItems.forEach { item ->
            NavigationBarItem(
                selected = current?.destination?.route == item.route,
                onClick = {
                    nav.navigate(item.route) {
                        // Clears everything above the start destination and saves it, so the tab
                        // left behind can be restored later.
                        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                        // Tapping the tab that is already on top does not push a second copy of
                        // it.
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { Icon(item.icon, contentDescription = null) },
                label = { Text(item.label) },
            )
        }
    }
}
