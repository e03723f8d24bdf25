/*
 * Live-stream lobby screen that fetches the stream list from the API into remembered state, then
 * shows skeletons, an empty or error notice, or one card per stream that opens through onOpenLive.
 * Starting a broadcast checks identity first: if SessionManager reports no login, api.me() is
 * asked before CreateLiveDialog may open. The dialog posts the new room and hands back a PushInfo,
 * which LiveScreen stores to raise PushInfoDialog with the push server and stream key, and the
 * list is reloaded at the same time. Creation failures come back as a tap-to-dismiss toast line at
 * the top of the list.
 */
package com.veltetra.app.ui.live

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veltetra.app.data.api.ApiConstants
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.model.LiveStream
import com.veltetra.app.ui.theme.BgCard
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed
import com.veltetra.app.ui.theme.TextDim
import com.veltetra.app.ui.theme.TextMain
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Entry composable for the lobby; api defaults to NetworkModule.api, and onStart is not called
 * here but passed down to the create dialog's content.
 */
@Composable
fun LiveScreen(
    onOpenLive: (Int) -> Unit,
    onStart: (String, String) -> Unit = { _, _ -> },
    api: com.veltetra.app.data.api.CantonApi = com.veltetra.app.data.api.NetworkModule.api,
) {
    // All six state holders use remember rather than rememberSaveable, so they reset when the
    // screen leaves composition or the activity is recreated; lives, loading and error are read
    // through .value, the rest through delegation.
    val lives = remember { mutableStateOf<List<LiveStream>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    var showCreate by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf<String?>(null) }
    // 推流資料：建房後用這個開「推流資訊」窗（伺服器 + 串流金鑰 + OBS/Larix 教學）。
    var pushInfo by remember { mutableStateOf<PushInfo?>(null) }
    // Coroutines started from this scope are cancelled when LiveScreen leaves composition,
    // including a load or identity check still in flight.
    val scope = rememberCoroutineScope()

    // Sets loading and clears the old error before launching, then returns at once; the result
    // arrives later through the state holders.
    fun load() {
        loading.value = true
        error.value = null
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // The local error state cannot be invoked, so error(...) resolves to Kotlin's
                    // standard function and throws IllegalStateException. A failed response has no
                    // body, so HTTP 500 becomes the message "載入失敗 (500)", which the catch stores
                    // in error.value.
                    lives.value = api.liveList().let { it.body()?.live ?: error("載入失敗 (${it.code()})") }
                }
            } catch (e: Exception) {
                // lives is left untouched on failure, so a failed refresh keeps the previous list
                // on screen.
                error.value = e.message
            } finally { loading.value = false }
        }
    }

    // Runs once when the screen enters composition; load() only launches its own coroutine, so the
    // identity check below runs alongside the list fetch.
    LaunchedEffect(Unit) {
        load()
        // 未登入就向伺服器補查一次身分，同步 session。
        if (!SessionManager.isLoggedIn()) {
            // Any failure here, network or parsing, is swallowed; the screen stays usable and the
            // start button repeats the check when tapped.
            try {
                val resp = withContext(Dispatchers.IO) { api.me() }
                if (resp.isSuccessful) {
                    // The display name falls back to the username when display_name is blank.
                    resp.body()?.user?.let { SessionManager.markLoggedIn(it.id, it.display_name.ifBlank { it.username }) }
                }
            } catch (e: Exception) {}
        }
    }

    Scaffold(
        topBar = {},
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text("開播") },
                icon = { Icon(Icons.Outlined.Videocam, null) },
                onClick = {
                    if (SessionManager.isLoggedIn()) {
                        // Already logged in, so the dialog opens with no server call.
                        showCreate = true
                    } else {
                        // 未登入：先向伺服器確認身分，確認後才開建房窗，否則提示登入
                        scope.launch {
                            try {
                                val resp = withContext(Dispatchers.IO) { api.me() }
                                val user = resp.body()?.user
                                // Both a successful status and a user object are required; a 2xx
                                // reply without a user is treated as not logged in.
                                if (resp.isSuccessful && user != null) {
                                    SessionManager.markLoggedIn(user.id, user.display_name.ifBlank { user.username })
                                    showCreate = true
                                } else {
                                    toast = "請先登入再開播"
                                }
                            } catch (e: Exception) {
                                // Network failures show the same prompt as a refusal from the
                                // server.
                                toast = "請先登入再開播"
                            }
                        }
                    }
                },
                containerColor = BrandRed,
                contentColor = Color.White,
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(
            modifier = Modifier.padding(padding).fillMaxSize(),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 14.dp),
        ) {
            // Header row is always the first list item, above any toast, skeleton or card.
            item {
                Text(
                    "🔴 直播大廳",
                    fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(Modifier.height(10.dp))
            }

            // The toast is an ordinary list item, not a timed popup; it stays until tapped, since
            // the click sets toast back to null.
            if (toast != null) {
                item {
                    Text(
                        toast ?: "",
                        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp)
                            .background(BgCard.copy(0.95f), RoundedCornerShape(10.dp))
                            .padding(10.dp).clickable { toast = null },
                        color = TextMain, fontSize = 13.sp,
                    )
                }
            }

            // Skeletons appear only while loading with nothing to show yet; during a reload with
            // existing items the old cards stay visible instead of four placeholders.
            if (loading.value && lives.value.isEmpty()) {
                items(4) { LiveThumbSkeleton(); Spacer(Modifier.height(8.dp)) }
            } else if (lives.value.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth().padding(top = 100.dp), contentAlignment = Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Outlined.LiveTv, null, tint = TextDim, modifier = Modifier.size(48.dp))
                            Spacer(Modifier.height(10.dp))
                            // A load error is shown only here, so it is visible only when the list
                            // is empty; with cards on screen a failed refresh shows nothing.
                            Text(error.value ?: "目前沒有直播", color = TextMain)
                            Spacer(Modifier.height(6.dp))
                            Text("由公開 /api/lives 撈直播流", color = TextDim, fontSize = 11.sp)
                        }
                    }
                }
            } else {
                // One card per stream, keyed by position because items() is given no key.
                items(lives.value) { live ->
                    LiveThumbCard(
                        emoji = "📺",
                        ratio = 16f / 9f,
                        title = live.title.ifBlank { "直播 #${live.id}" },
                        subtitle = live.streamer_name,
                        viewers = live.viewers,
                        price = "NT\$ ${live.price.formatPrice()}",
                        coverUrl = ApiConstants.mediaUrl(live.cover_image),
                        onClick = { onOpenLive(live.id) },
                    )
                    Spacer(Modifier.height(10.dp))
                }
            }
        }
    }

    // Both callbacks set showCreate to false first, which removes the dialog and drops its
    // remembered form state.
    if (showCreate) {
        CreateLiveDialog(
            api = api,
            onStart = onStart,
            onDismiss = { showCreate = false },
            onCreated = { created ->
                showCreate = false
                // 建房成功：秀推流資訊（伺服器 + 串流金鑰），並重新整理列表。
                pushInfo = created
                load()
            },
            onError = { msg ->
                showCreate = false
                toast = msg
            },
        )
    }
    // The dialog is shown whenever pushInfo is non-null; dismissing clears it, so it appears once
    // per created room.
    pushInfo?.let { info ->
        PushInfoDialog(info = info, onDismiss = { pushInfo = null })
    }
}

/**
 * 開播後的推流資訊窗（OBS / Larix 接法）。
 */
@Composable
private fun PushInfoDialog(info: PushInfo, onDismiss: () -> Unit) {
    // The context is read here, during composition, because the clipboard click handlers below
    // cannot read composition locals.
    val ctx = LocalContext.current
    // There is only one button, and it and an outside tap both call onDismiss; the dialog holds no
    // state of its own.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = BrandRed)) { Text("確定") }
        },
        title = { Text("推流資訊（OBS / Larix）", fontWeight = FontWeight.Bold) },
        text = {
            Column {
                Text("「${info.title}」已經上架，用任何推流 App（OBS / Streamlabs / LarixBroadcaster）填以下資料：", fontSize = 13.sp, lineHeight = 19.sp)
                Spacer(Modifier.height(12.dp))
                Text("① 伺服器 (Server)", color = BrandGold, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable {
                        // Copies the full rtmpUrl even when the visible text is cut off with an
                        // ellipsis after three lines.
                        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cm.setPrimaryClip(ClipData.newPlainText("rtmp", info.rtmpUrl))
                    },
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    Text(info.rtmpUrl, modifier = Modifier.padding(10.dp), fontSize = 11.sp, maxLines = 3, overflow = TextOverflow.Ellipsis)
                }
                Text("（撳一下複製）", modifier = Modifier.padding(top = 2.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp)
                Spacer(Modifier.height(10.dp))
                Text("② 串流金鑰 (Stream Key)", color = BrandGold, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                Surface(
                    modifier = Modifier.fillMaxWidth().clickable {
                        val cm = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // The key is copied in full; on screen it is clipped to two lines.
                        cm.setPrimaryClip(ClipData.newPlainText("key", info.streamKey))
                    },
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    Text(info.streamKey, modifier = Modifier.padding(10.dp), fontSize = 11.sp, maxLines = 2)
                }
                Text("（撳一下複製 · 唔好畀人）", modifier = Modifier.padding(top = 2.dp), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp)
                Spacer(Modifier.height(12.dp))
                Text("推流開始後，觀眾喺直播廳就會見到你。播完記得返嚟撳「收台」。", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
        },
    )
}

/**
 * Collects a title and category, creates the room through api.createLive, and reports either a
 * PushInfo through onCreated or a message through onError.
 */
@Composable
private fun CreateLiveDialog(
    api: com.veltetra.app.data.api.CantonApi,
    onStart: (String, String) -> Unit,
    onDismiss: () -> Unit,
    onCreated: (PushInfo) -> Unit,
    onError: (String) -> Unit,
) {
    // Title and category survive configuration changes through rememberSaveable, while submitting
    // and error start fresh.
    val title = rememberSaveable { mutableStateOf("") }
    val type = rememberSaveable { mutableStateOf("演唱") }
    val submitting = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // The category state starts at "演唱", the first entry, so a category is always set even if the
    // user never picks one.
    val categories = listOf("演唱", "教學", "社團專場")

    // Outside taps and the cancel button are ignored while submitting, so the dialog cannot close
    // with a request still running.
    AlertDialog(
        onDismissRequest = { if (!submitting.value) onDismiss() },
        confirmButton = {
            Button(
                enabled = title.value.isNotBlank() && !submitting.value,
                colors = ButtonDefaults.buttonColors(containerColor = BrandRed),
                onClick = {
                    scope.launch {
                        // The button's enabled check reads submitting, so setting it here disables
                        // the button against a second tap while the request runs.
                        submitting.value = true; error.value = null
                        try {
                            val t = title.value.trim()
                            // Only the title and category come from the user; price and replay
                            // price are sent as "0", thumbnail as null and description empty.
                            val body = mapOf(
                                "title" to t,
                                "category" to type.value,
                                "thumbnail" to null,
                                "price" to "0",
                                "replayPrice" to "0",
                                "description" to "",
                            )
                            val liveId = withContext(Dispatchers.IO) {
                                val resp = api.createLive(body)
                                val out = resp.body()
                                // Three outcomes: an HTTP failure throws with the status code, a
                                // null body or a "success" of false throws with the server's msg,
                                // and otherwise liveId must be numeric, so 42 or 42.0 becomes 42,
                                // while a missing or text id throws.
                                when {
                                    !resp.isSuccessful ->
                                        throw IllegalStateException("建立失敗 (${resp.code()})")
                                    // The string comparison matches both a Boolean false and the
                                    // text "false"; a reply with no success key passes on to the
                                    // liveId check.
                                    out == null || out["success"]?.toString() == "false" ->
                                        throw IllegalStateException("建立失敗 (${out?.get("msg") ?: "?"})")
                                    else -> (out["liveId"] as? Number)?.toInt()
                                        ?: throw IllegalStateException("建立失敗（缺 liveId）")
                                }
                            }
                            // 組推流資訊：串流金鑰、推流伺服器同 manifest 由 NetworkModule 提供。
                            val streamKey = com.veltetra.app.data.api.NetworkModule
                                .resolveStreamKey(api, liveId)
                            // The push server and the value passed as hlsUrl are fixed values from
                            // NetworkModule, not taken from the createLive reply.
                            val rtmpUrl = com.veltetra.app.data.api.NetworkModule.PILOT_PUSH_SERVER
                            val manifest = com.veltetra.app.data.api.NetworkModule.PILOT_PUSH_HOST_OVERRIDE
                            // Reset before onCreated, because the caller removes the dialog in
                            // that callback.
                            submitting.value = false
                            onCreated(PushInfo(streamId = liveId, rtmpUrl = rtmpUrl, streamKey = streamKey, title = t, hlsUrl = manifest))
                        } catch (e: Exception) {
                            submitting.value = false
                            // Any exception from creation or stream-key lookup ends here; a null
                            // message becomes "開播失敗", and the caller shows it as a toast.
                            onError(e.message ?: "開播失敗")
                        }
                    }
                },
            ) { Text("開播") }
        },
        dismissButton = {
            TextButton(onClick = { if (!submitting.value) onDismiss() }) { Text("取消") }
        },
        title = { Text("開啟直播", fontWeight = FontWeight.Bold) },
        text = {
            CreateLiveDialogContent(
                title = title, onDismiss = onDismiss, onCameraBroadcast = onStart,
                streamType = type, types = categories, err = error, submitting = submitting,
            )
        },
    )
}
