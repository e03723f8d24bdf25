/*
 * Builds the "我的" tab: a header that depends on login state, a list of link rows that each
 * navigate to a route, and a log-out row. Login state is a remembered flag read from
 * SessionManager when the page is composed. logOut clears the session on the server and then
 * locally. After that the flag is set false, so the header becomes the login button and the
 * log-out row disappears.
 */
package com.veltetra.app.ui.profile

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.ui.nav.Routes
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandInk
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The hub's links (route, label).
 */
private val profileLinks = listOf(
    Routes.FAVORITES to "我的收藏",
    Routes.HISTORY to "播放記錄",
    Routes.KARAOKE to "我要K歌",
    Routes.LIVE to "直播廳",
    Routes.COMMUNITY to "曲友圈子",
    Routes.FRIENDS to "曲友／關注",
    "events" to "活動聚會",
    Routes.MEMBERSHIP to "會員中心",
    Routes.SUPPORT to "幫助支援",
    Routes.ABOUT to "關於粵曲雅集",
    Routes.PRIVACY to "隱私條款",
)

/** "我的": who is logged in (or a login button), the settings gear, the links and log out. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileScreen(navController: NavController) {
    // The controller's context is kept for logOut, which needs one to write the stored login.
    val ctx = navController.context
    val scope = rememberCoroutineScope()
    // Read when the page is composed; coming back from login composes it again.
    var loggedIn by remember { mutableStateOf(SessionManager.isLoggedIn()) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { ProfileTitleText() },
                actions = { IconButton(onClick = { navController.navigate(Routes.SETTINGS) }) { ProfileSettingsIcon() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { p ->
        Column(Modifier.padding(p).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            // The username is read from SessionManager during composition and is not observed, so
            // it changes only when the page recomposes.
            if (loggedIn) {
                Text(SessionManager.username, color = MaterialTheme.colorScheme.onBackground, fontSize = 20.sp,
                    fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                Text("已登入", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            } else {
                Text("未登入", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                Button(
                    onClick = { navController.navigate(Routes.LOGIN) },
                    colors = ButtonDefaults.buttonColors(containerColor = BrandGold, contentColor = BrandInk),
                    modifier = Modifier.padding(top = 8.dp),
                ) { Text("登入 / 註冊") }
            }
            HorizontalDivider(Modifier.padding(vertical = 12.dp))
            // Each pair becomes a full-width row that navigates to its route; "events" is a
            // literal route string, not a Routes constant.
            profileLinks.forEach { (route, label) ->
                Row(
                    Modifier.fillMaxWidth().clickable { navController.navigate(route) }.padding(vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(label, color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    Text("›", color = BrandGold, fontSize = 18.sp)
                }
            }
            // The log-out row is offered only while the flag says logged in.
            if (loggedIn) {
                HorizontalDivider(Modifier.padding(vertical = 12.dp))
                Row(Modifier.fillMaxWidth().clickable {
                    // The flag is set only after logOut returns, so the page keeps its logged-in
                    // look until both the server call and the local clearing finish. If the screen
                    // leaves composition first, the scope is cancelled and the flag update does
                    // not run.
                    scope.launch { logOut(ctx); loggedIn = false }
                }.padding(vertical = 14.dp)) { ProfileLogoutText() }
            }
        }
    }
}

/** Ends the session on the server (while the cookie is still sent), then forgets it here. */
private suspend fun logOut(ctx: Context) {
    // The server call runs on the IO dispatcher, and any exception is swallowed, so local logout
    // still happens when offline.
    try { withContext(Dispatchers.IO) { NetworkModule.api.logout() } } catch (_: Exception) { }
    SessionManager.markLoggedOut()
    // After the in-memory session is cleared, the stored login is set to false as well.
    PrefsManager.setLogin(ctx, false, null, "")
}
