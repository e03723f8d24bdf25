/*
 * Plays a live stream's HLS address in an embedded VideoView, shows a viewer count, lets the
 * stream's owner end it, and shows a polled chat list. State lives in remembered MutableState
 * holders that are passed into helper functions, which write results back so the screen
 * recomposes. The stream metadata fills hlsUrlState. Once that URL is non-blank, the player
 * appears and viewer counting starts. Both polling loops run while alive is true, and disposing
 * the screen sets alive to false and sends a leave call. send and sendChatAndReload post a message
 * and then replace the whole list with a freshly fetched history.
 */
package com.veltetra.app.ui.live

import android.net.Uri
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.veltetra.app.data.api.CantonApi
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.model.ServerChatMessage
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Live stream detail: HLS player in an embedded VideoView, viewer count
 * refreshed every 20s, and stream chat polled every 5s.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LiveDetailScreen(
    streamId: Int,
    onBack: () -> Unit,
    api: CantonApi = NetworkModule.api
) {
    // The loaders replace this list wholesale rather than appending, and the scroll effect below
    // is keyed on its size.
    val messagesState = remember { mutableStateOf<List<ServerChatMessage>>(emptyList()) }
    val loadingState = remember { mutableStateOf(true) }
    val inputState = remember { mutableStateOf("") }
    // alive is a key of both polling effects, so setting it false relaunches them and their while
    // checks then exit at once.
    var alive by remember { mutableStateOf(true) }
    // Helpers write this holder, and the hlsUrl delegate keys the viewer effect so counting begins
    // once a URL arrives.
    val hlsUrlState = remember { mutableStateOf("") }
    val hlsUrl by hlsUrlState
    // isLive starts true and is set false only through the setter lambda handed to endLive. That
    // hides the End button and switches the overlay to its ended text.
    var isLive by remember { mutableStateOf(true) }
    // The holder is passed to pingViewers, while the viewers delegate is assigned directly from
    // the join response.
    val viewersState = remember { mutableStateOf(0) }
    var viewers by viewersState
    val isOwnerState = remember { mutableStateOf(false) }
    val isOwner by isOwnerState
    // endingLive blocks a second end request while one is running, and endLive resets it in its
    // finally block.
    var endingLive by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val listState = rememberLazyListState()

    // Resolve the stream metadata: HLS URL, viewer count and ownership.
    LaunchedEffect(streamId) {
        // A failing detail load is swallowed, so hlsUrl stays blank and the waiting overlay
        // remains.
        scope.launch {
            try { loadLiveStreamDetails(api, streamId, hlsUrlState, viewersState, isOwnerState) } catch (_: Exception) {}
        }
    }

    // Stream chat: initial load + 5s polling.
    LaunchedEffect(streamId) {
        scope.launch { loadChatHistory(api, streamId, messagesState, loadingState) }
    }
    LaunchedEffect(streamId, alive) {
        while (alive) {
            delay(5000)
            // Each 5000 ms tick starts its own refresh coroutine in scope, so a slow refresh does
            // not hold back the next tick.
            scope.launch { refreshChatHistory(api, streamId, messagesState, listState) }
        }
    }

    // Viewer count: one initial call once the stream URL is known, then a
    // refresh every 20s while polling.
    LaunchedEffect(streamId, alive, hlsUrl) {
        // Without a URL there is nothing to count yet, and the effect reruns when hlsUrl changes.
        if (hlsUrl.isBlank()) return@LaunchedEffect
        try {
            withContext(Dispatchers.IO) {
                // A null body or null viewers field leaves the shown count unchanged.
                joinLiveViewers(api, streamId).body()?.viewers?.let { viewers = it }
            }
            // The outer try means a throwing join call skips this loop entirely. Each ping failure
            // is caught inside, so the loop keeps going until alive turns false.
            while (alive) {
                delay(20_000)
                try {
                    withContext(Dispatchers.IO) { pingViewers(api, streamId, viewersState) }
                } catch (_: Exception) {}
            }
        } catch (_: Exception) {}
    }

    // On leaving, the screen ends its loops and sends one leave call on a fresh IO scope that
    // outlives the composition.
    DisposableEffect(streamId) {
        onDispose {
            alive = false
            // Fire-and-forget; the composition's coroutine scope is cancelled on leave.
            CoroutineScope(Dispatchers.IO).launch {
                leaveViewers(api, streamId)
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { LiveDetailTitle(streamId) },
                navigationIcon = { LiveDetailBackButton(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        },
        bottomBar = {
            LiveDetailChatBar(scope, api, streamId, listState, inputState, messagesState)
        }
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
        ) {
            // Player area: VideoView with a status overlay.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(230.dp)
                    .background(Color.Black),
                contentAlignment = Alignment.Center
            ) {
                // The VideoView is built only once a URL exists, and factory runs once per view,
                // so the URL and cookie read here are not reapplied on later recompositions.
                if (hlsUrl.isNotBlank()) {
                    AndroidView(
                        factory = { ctx ->
                            VideoView(ctx).apply {
                                // Attach the session cookie when one exists for the stream URL.
                                val cookie = NetworkModule.cookieHeaderFor(hlsUrl)
                                // With a cookie, setVideoURI sends it as a Cookie request header;
                                // otherwise the plain path is used with no extra headers.
                                if (cookie.isNotBlank()) setVideoURI(
                                    Uri.parse(hlsUrl), mapOf("Cookie" to cookie)
                                ) else setVideoPath(hlsUrl)
                                // Playback starts and looping is enabled as soon as the media is
                                // prepared.
                                setOnPreparedListener { mp -> mp.isLooping = true; start() }
                            }
                        },
                        modifier = Modifier.fillMaxSize()
                    )
                }
                // Center overlay: broadcast icon while waiting or after end.
                if (hlsUrl.isBlank() || !isLive) {
                    // The overlay shows while no URL is known or after the stream is ended, and in
                    // the ended case it covers the player.
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("📡", fontSize = 40.sp)
                        Spacer(Modifier.height(6.dp))
                        Text(if (!isLive) "直播已經結束" else "等緊流主開始推流…",
                            fontFamily = FontFamily.Serif, color = Color.White, fontSize = 15.sp)
                        // The extra hint line appears only while waiting for a URL on a stream
                        // still marked live.
                        if (hlsUrl.isBlank() && isLive) {
                            Text("（畫面會自動出現）",
                                color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp,
                                modifier = Modifier.padding(top = 2.dp))
                        }
                    }
                }
                // Viewer count pill — top-left.
                Surface(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(10.dp),
                    shape = RoundedCornerShape(50),
                    color = Color.Black.copy(alpha = 0.55f)
                ) { ViewerCountPill(viewers) }
            }

            // Host-only End Live button.
            if (isOwner && isLive) {
                // The click guard and enabled = !endingLive both stop repeat taps until endLive
                // finishes.
                Button(
                    onClick = {
                        if (endingLive) return@Button
                        endingLive = true
                        scope.launch { endLive(api, streamId, { isLive = it }, { endingLive = it }) }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 6.dp),
                    enabled = !endingLive,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = BrandRed, contentColor = Color.White
                    )
                ) { EndButtonLabel() }
            }

            // Chat window.
            LaunchedEffect(messagesState.value.size) {
                scrollToLatest(messagesState, listState)
            }
            LazyColumn(
                Modifier
                    .weight(1f)
                    .padding(8.dp),
                state = listState
            ) {
                // Item keys come from message ids, so rows keep their identity across list
                // replacements, and ids must be unique within one list.
                items(messagesState.value, key = { it.id }) { msg ->
                    ChatBubble(msg)
                }
            }
        }
    }
}

@Composable
private fun ChatBubble(msg: ServerChatMessage) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start) {
        // The corners are given as topStart, topEnd, bottomEnd, bottomStart, so the smaller 4.dp
        // corner sits bottom-left beside the start-aligned row.
        Surface(
            shape = RoundedCornerShape(12.dp, 12.dp, 12.dp, 4.dp),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                // The sender name is drawn above the message text in the brand gold colour.
                Text(msg.user, color = BrandGold, fontSize = 11.sp, fontFamily = FontFamily.Serif)
                Text(msg.content, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp)
            }
        }
    }
}

/** Posts the typed chat line, then reloads the history and scrolls to the newest message. */
internal fun send(
    scope: CoroutineScope,
    inputText: MutableState<String>,
    listState: LazyListState,
    messagesState: MutableState<List<ServerChatMessage>>,
    api: CantonApi,
    streamId: Int,
) {
    // The trimmed text is what gets sent, and whitespace-only input sends nothing and keeps the
    // field as typed.
    val txt = inputText.value.trim()
    if (txt.isEmpty()) return
    scope.launch {
        try {
            withContext(Dispatchers.IO) { sendChatAndReload(api, streamId, txt, messagesState) }
            // The field is cleared only after the post and reload both return without throwing, so
            // on failure the typed text stays for another try.
            inputText.value = ""
            // Example: after a reload to 7 messages it scrolls to index 6, while an empty list
            // coerces -1 to 0.
            listState.animateScrollToItem((messagesState.value.size - 1).coerceAtLeast(0))
        } catch (_: Exception) {}
    }
}

private suspend fun sendChatAndReload(
    api: CantonApi,
    streamId: Int,
    txt: String,
    messagesState: MutableState<List<ServerChatMessage>>
) {
    // The send response is not inspected, so the history is fetched regardless. A failed or empty
    // history response leaves the current list in place.
    api.sendChat(streamId, mapOf("content" to txt))
    val response = api.chatHistory(streamId)
    if (response.isSuccessful) {
        response.body()?.let { messagesState.value = it.messages }
    }
}

/** The host ends the stream (api/live/{id}/end); only a confirmed end turns the screen to "ended". */
private suspend fun endLive(api: CantonApi, streamId: Int, setLive: (Boolean) -> Unit, setEnding: (Boolean) -> Unit) {
    try {
        val resp = withContext(Dispatchers.IO) { api.endLive(streamId) }
        // The stream counts as ended only when the HTTP call succeeds and the body reports success
        // as true. A null body or false keeps isLive true.
        if (resp.isSuccessful && resp.body()?.success == true) setLive(false)
    } catch (_: Exception) {
    } finally {
        // This runs after success, failure or exception alike, so the button is enabled again
        // whenever isLive has not hidden it.
        setEnding(false)
    }
}

@Composable
private fun ViewerCountPill(viewers: Int) {
    // The count shows 0 until the join response or a ping writes a value.
    Text("👁 $viewers 人觀看", color = Color.White, fontSize = 12.sp,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp))
}

@Composable
private fun EndButtonLabel() = Text("收台")

/** Scrolls the chat to its newest message; an empty chat stays where it is. */
private suspend fun scrollToLatest(messagesState: MutableState<List<ServerChatMessage>>, listState: LazyListState) {
    if (messagesState.value.isNotEmpty()) listState.animateScrollToItem(messagesState.value.size - 1)
}
