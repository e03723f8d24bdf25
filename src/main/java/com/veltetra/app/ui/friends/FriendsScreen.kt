/*
 * Renders a friends screen with a search box, four tabs and lists of user cards with follow
 * buttons, backed by calls on NetworkModule.api. All state lives in FriendsScreen as remembered
 * Compose state. The private helpers get setter lambdas instead of the state itself, and write
 * into it from coroutines on the remembered scope. loadLists fills the suggestion, following and
 * follower lists on first composition and again after every successful follow toggle. search fills
 * a separate result list only when the search button is pressed. The following list also supplies
 * every follow button's label, so one reload updates the labels on all tabs.
 */
package com.veltetra.app.ui.friends

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.model.FollowUser
import com.veltetra.app.data.model.FriendUser
import com.veltetra.app.ui.community.dismissToast
import com.veltetra.app.ui.theme.BrandGold
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FriendsScreen(navController: NavController) {
    // One scope serves every load, search and toggle. Compose cancels it when the screen leaves
    // composition, so requests still running then are dropped without touching state.
    val scope = rememberCoroutineScope()
    var tab by remember { mutableStateOf(0) } // 0=推薦 1=我關注緊 2=關注我 3=搜索
    var query by remember { mutableStateOf("") }
    var suggestions by remember { mutableStateOf<List<FollowUser>>(emptyList()) }
    var followingList by remember { mutableStateOf<List<FollowUser>>(emptyList()) }
    var followersList by remember { mutableStateOf<List<FollowUser>>(emptyList()) }
    var searchResults by remember { mutableStateOf<List<FriendUser>>(emptyList()) }
    var searched by remember { mutableStateOf(false) }
    // The MutableState object is kept, not only delegated through toast, so dismissToast can
    // receive it and clear the message itself.
    val toastState = remember { mutableStateOf<String?>(null) }
    var toast by toastState

    LaunchedEffect(Unit) {
        // Unit as the key runs this once per entry into composition. loadLists launches its own
        // coroutine on scope and returns at once, so the loading outlives this effect and lasts
        // only as long as scope does.
        loadLists(scope, { suggestions = it }, { followingList = it }, { followersList = it })
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("曲友／關注") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
        ) {
            // 搜索 box
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(16.dp, 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.weight(1f),
                    placeholder = { Text("用戶名 / 暱稱") },
                    leadingIcon = { Icon(Icons.Filled.Search, null) },
                    singleLine = true,
                    shape = RoundedCornerShape(50)
                )
                Spacer(Modifier.width(8.dp))
                // Pressing search does not change the selected tab, so results appear only when
                // the user opens tab 3. The query text is read at click time, so the current text
                // is the one sent.
                Button(
                    onClick = { search(scope, query, { searched = it }, { searchResults = it }) },
                    colors = ButtonDefaults.buttonColors(containerColor = BrandGold)
                ) { Text("搜索") }
            }
            // Tabs
            TabRow(selectedTabIndex = tab, containerColor = MaterialTheme.colorScheme.background) {
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("推薦") })
                // The counts are list sizes. They read 0 until loadLists sets the lists, and
                // change after each reload that follows a toggle.
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("我關注緊 (${followingList.size})") })
                Tab(selected = tab == 2, onClick = { tab = 2 }, text = { Text("關注我 (${followersList.size})") })
                Tab(selected = tab == 3, onClick = { tab = 3 }, text = { Text("搜索结果") })
            }
            // 內容
            when (tab) {
                // Every tab passes the same four setters, so a toggle started from any tab
                // refreshes all three follow lists, not only the one on screen.
                0 -> UserList(suggestions, followingList) { id -> toggleFollow(scope, { toast = it }, { suggestions = it }, { followingList = it }, { followersList = it }, id) }
                // Here the following list is both the shown list and the label source, so each
                // card in this tab shows the unfollow label.
                1 -> UserList(followingList, followingList) { id -> toggleFollow(scope, { toast = it }, { suggestions = it }, { followingList = it }, { followersList = it }, id) }
                2 -> UserList(followersList, followingList) { id -> toggleFollow(scope, { toast = it }, { suggestions = it }, { followingList = it }, { followersList = it }, id) }
                3 -> {
                    // searched turns true on the first non-blank search and is never reset, so
                    // this hint shows only before that search.
                    if (!searched) {
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text("輸入關鍵詞搜索曲友", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        }
                    } else {
                        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, 8.dp, 16.dp, 80.dp)) {
                            // Keys are user ids. LazyColumn throws on a repeated key, so ids in
                            // one result list must be unique.
                            items(searchResults, key = { it.id }) { user ->
                                Card(
                                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                                    shape = RoundedCornerShape(12.dp),
                                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                                ) {
                                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                        // 頭像（暱稱 first letter 用 brand-gold gradient）
                                        Box(
                                            modifier = Modifier
                                                .size(44.dp)
                                                .background(
                                                    Brush.linearGradient(listOf(BrandGold, Color(0xFFD4A017))),
                                                    CircleShape
                                                ),
                                            contentAlignment = Alignment.Center
                                        ) {
                                            // The elvis chain skips only nulls. With nickname null
                                            // and username "lee" the avatar shows "L". An empty
                                            // nickname is not null, so it is used and the avatar
                                            // shows no letter. "?" appears only when both fields
                                            // are null.
                                            val name = (user.nickname ?: user.username ?: "?").take(1).uppercase()
                                            Text(name, fontWeight = FontWeight.Bold, color = Color.White)
                                        }
                                        Spacer(Modifier.width(12.dp))
                                        Column(Modifier.weight(1f)) {
                                            Text(user.nickname ?: user.username ?: "曲友", fontWeight = FontWeight.SemiBold)
                                            Text(
                                                text = if (!user.username.isNullOrEmpty()) "@${user.username}" else "",
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                style = MaterialTheme.typography.bodySmall
                                            )
                                        }
                                        // Only users with a positive id get a follow button.
                                        // Others show just their name and handle.
                                        if (user.id > 0) {
                                            // searchResults is not refetched after a toggle. The
                                            // label reads followingList instead, so it flips once
                                            // the reload after a successful toggle sets that list.
                                            OutlinedButton(onClick = {
                                                toggleFollow(scope, { toast = it }, { suggestions = it }, { followingList = it }, { followersList = it }, user.id)
                                            }) { Text(followLabel(followingList, user.id)) }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only toggleFollow sets toast on this screen. While it is non-null, a Snackbar with
            // the text is drawn after the tab content.
            toast?.let { msg ->
                Snackbar(Modifier.padding(8.dp)) { Text(msg) }
                // Keyed on the message text, so the effect reruns only when a different message is
                // set. After 2.5 s, toast is null and the Snackbar leaves composition.
                LaunchedEffect(msg) { dismissToast(toastState) }
            }
        }
    }
}

/**
 * Shows one follow list as cards. following decides each button's label, and onToggle receives the
 * id of the user whose button was pressed.
 */
@Composable
private fun UserList(list: List<FollowUser>, following: List<FollowUser>, onToggle: (Int) -> Unit) {
    // The lists start empty, so this placeholder also shows while loading, and after a failed load
    // that left a list empty.
    if (list.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(Icons.Filled.Group, null, Modifier.size(48.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(8.dp))
                Text("暫時未有曲友", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        return
    }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp, 8.dp, 16.dp, 80.dp)) {
        // The same unique-id rule as for the search results applies to this list's keys.
        items(list, key = { it.id }) { user ->
            Card(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
                elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
            ) {
                Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // 頭像（暱稱 first letter 用 brand-gold gradient）
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .background(
                                Brush.linearGradient(listOf(BrandGold, Color(0xFFD4A017))),
                                CircleShape
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        val name = (user.nickname ?: user.username ?: "?").take(1).uppercase()
                        Text(name, fontWeight = FontWeight.Bold, color = Color.White)
                    }
                    Spacer(Modifier.width(12.dp))
                    Column(Modifier.weight(1f)) {
                        Text(user.nickname ?: user.username ?: "曲友", fontWeight = FontWeight.SemiBold)
                        Text(
                            text = when {
                                // The subtitle prefers the first badge over the handle. With
                                // badges the first badge shows even when a username exists. With
                                // no badges and username "lee" it shows "@lee".
                                !user.badges.isNullOrEmpty() -> user.badges.firstOrNull()
                                !user.username.isNullOrEmpty() -> "@${user.username}"
                                else -> ""
                            } ?: "",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Same positive-id rule as the search cards. The toggle unfollows a followed
                    // user, and the label says so.
                    if (user.id > 0) {
                        // onToggle is the caller's toggleFollow closure, so this composable itself
                        // does no network or session work.
                        OutlinedButton(onClick = { onToggle(user.id) }) { Text(followLabel(following, user.id)) }
                    }
                }
            }
        }
    }
}

/** The follow button's label: the toggle unfollows a user in [following]. */
private fun followLabel(following: List<FollowUser>, userId: Int) =
    if (following.any { it.id == userId }) "取消關注" else "關注"

/**
 * Fetches suggestions, following and followers one after another on the IO dispatcher, and hands
 * each list to its setter as it arrives. A null body becomes an empty list. Any exception ends the
 * run silently. Lists already set keep their new values and the rest keep their old ones. For
 * example, if followingList throws, suggestions are fresh while following and followers stay
 * unchanged.
 */
private fun loadLists(
    scope: kotlinx.coroutines.CoroutineScope,
    setSuggestions: (List<FollowUser>) -> Unit,
    setFollowing: (List<FollowUser>) -> Unit,
    setFollowers: (List<FollowUser>) -> Unit
) {
    scope.launch {
        try {
            withContext(Dispatchers.IO) {
                setSuggestions(NetworkModule.api.followSuggestions().body()?.suggestions.orEmpty())
                setFollowing(NetworkModule.api.followingList().body()?.following.orEmpty())
                setFollowers(NetworkModule.api.followersList().body()?.followers.orEmpty())
            }
        } catch (_: Exception) {}
    }
}

/**
 * Trims the query and ignores it when blank, leaving both searched and the old results untouched.
 * Otherwise it marks the search as done before the request, so tab 3 switches from the hint to the
 * current results. On the first search that is an empty list until the response arrives. A failed
 * request keeps the previous results and shows no message.
 */
private fun search(
    scope: kotlinx.coroutines.CoroutineScope,
    query: String,
    setSearched: (Boolean) -> Unit,
    setResults: (List<FriendUser>) -> Unit
) {
    val q = query.trim()
    if (q.isEmpty()) return
    setSearched(true)
    scope.launch {
        try {
            withContext(Dispatchers.IO) {
                // A response with no body gives an empty list. On tab 3 that shows as an empty
                // list, not as the hint.
                setResults(NetworkModule.api.searchUsers(q).body().orEmpty())
            }
        } catch (_: Exception) {}
    }
}

/**
 * Sends one follow toggle for userId and, on success, reloads all three follow lists so the tabs,
 * counts and button labels catch up. A logged-out session gets the login message and no request is
 * sent. The request carries only the id, not whether to follow or unfollow.
 */
private fun toggleFollow(
    scope: kotlinx.coroutines.CoroutineScope,
    setToast: (String) -> Unit,
    setSuggestions: (List<FollowUser>) -> Unit,
    setFollowing: (List<FollowUser>) -> Unit,
    setFollowers: (List<FollowUser>) -> Unit,
    userId: Int
) {
    if (!SessionManager.isLoggedIn()) { setToast("請先登入"); return }
    scope.launch {
        try {
            withContext(Dispatchers.IO) {
                // check throws IllegalStateException unless the body is present and success is
                // true. A missing body, a false or null success, and a network error all reach the
                // catch and show the failure message. userId 42 is sent as the string "42" under
                // user_id. The reload that follows runs in a new coroutine on the same scope, and
                // its own failures stay silent.
                check(NetworkModule.api.followToggle(mapOf("user_id" to userId.toString())).body()?.success == true)
            }
            // 重 load 三列
            loadLists(scope, setSuggestions, setFollowing, setFollowers)
        } catch (_: Exception) { setToast("操作失敗") }
    }
}
