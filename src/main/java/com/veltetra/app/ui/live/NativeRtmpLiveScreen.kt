/*
 * Runs a phone-camera RTMP broadcast as a Compose screen. On entry it requests only the camera and
 * microphone permissions that are missing, and once the camera is granted it builds RtmpEngine and
 * shows its preview. Starting asks the server to open a stream and hands the returned RTMP URL to
 * the engine. Stopping stops the engine push and then calls the end API with the saved stream id.
 * The remembered state below is written by the permission callback, the effects, the coroutines
 * and the buttons. The stop runs in the application scope so it can finish after the screen has
 * gone.
 */
package com.veltetra.app.ui.live

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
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
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.veltetra.app.CantonApp
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.ui.theme.BrandRed
import io.github.ixsaza.streampack.compose.SourcePreview
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Whether [permission] is granted after a request: one already held was not requested, so it has
 * no entry in [result].
 */
internal fun grantedAfterRequest(context: android.content.Context, result: Map<String, Boolean>, permission: String): Boolean =
    result[permission] ?: (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)

/**
 * 原生 RTMP 直播頁（Native Compose + StreamPack）。
 *  - 進頁面：請求鏡頭 / 麥權限 → 開 StreamPack 相機
 *  - 未推流：純 camera preview
 *  - 推流中：推流 + 可切換前後鏡頭
 *  - 停止：停 StreamPack 推流 + stop API
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NativeRtmpLiveScreen(
    title: String = "鏡頭直播",
    streamType: String = "演唱",
    onBack: () -> Unit,
    /** Opens the web broadcaster instead, offered when the phone camera cannot be started. */
    onWebBroadcast: () -> Unit = {},
) {
    val context = LocalContext.current
    // Coroutines launched here are cancelled when this screen leaves composition, so a start still
    // in flight dies with the screen; stopStream uses the app scope for that reason.
    val scope = rememberCoroutineScope()

    // Keys the engine-building effect below. It stays false until the startup check or the
    // permission callback sets it.
    var cameraGranted by remember { mutableStateOf(false) }
    var micGranted by remember { mutableStateOf(false) }
    // Read when the engine is built and flipped by the switch button; changing it does not rebuild
    // the engine, because the build effect is keyed on cameraGranted only.
    var frontCamera by remember { mutableStateOf(true) }
    var streaming by remember { mutableStateOf(false) }
    var statusText by remember { mutableStateOf("") }
    // Null until a start succeeds; stopStream calls the end API only when this is set.
    var streamId by remember { mutableStateOf<Int?>(null) }
    var rtmpUrl by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    // Gates the preview and the start button; camera granted with this still false is the case
    // that offers the web broadcaster.
    var engineReady by remember { mutableStateOf(false) }

    // 1) 權限請求
    val permLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        cameraGranted = grantedAfterRequest(context, result, Manifest.permission.CAMERA)
        // Both flags are set in the same callback before recomposition, so the engine effect sees
        // the final micGranted when cameraGranted turns true.
        micGranted = grantedAfterRequest(context, result, Manifest.permission.RECORD_AUDIO)
        // Without the camera, the error is shown and no engine is built. With the camera but no
        // microphone, only the status changes, and the engine is built without audio.
        if (!cameraGranted) error = "需要鏡頭權限 — 設定 → 應用 → 權限 開啟後返嚟"
        else if (!micGranted) statusText = "🎤 麥未開（純畫面模式）"
    }

    // Keyed on Unit, so the check runs once when the screen first composes, not on recomposition.
    LaunchedEffect(Unit) {
        val needs = buildList {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) add(Manifest.permission.CAMERA)
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) add(Manifest.permission.RECORD_AUDIO)
        }
        // With both already held, no dialog is shown; setting cameraGranted here triggers the
        // engine build directly.
        if (needs.isEmpty()) {
            cameraGranted = true
            micGranted = true
        } else {
            // Only the missing permissions are requested; the callback above reads the others as
            // already held.
            permLauncher.launch(needs.toTypedArray())
        }
    }

    // 2) 權限 OK 後 init StreamPack
    LaunchedEffect(cameraGranted) {
        // The effect restarts whenever cameraGranted changes, and a change to false builds
        // nothing.
        if (!cameraGranted) return@LaunchedEffect
        try {
            // Audio and lens are fixed from the flags at this moment: a denied microphone gives a
            // video-only engine.
            RtmpEngine.build(context, withAudio = micGranted, frontCamera = frontCamera)
            engineReady = true
            statusText = "📷 鏡頭就緒"
        } catch (e: Exception) {
            // engineReady stays false here, which with cameraGranted true makes the bottom area
            // offer the web broadcaster.
            error = "鏡頭啟動失敗: ${e.message}"
        }
    }

    // 3) 起播 flow（使用者按「開始直播」）
    fun startStream() {
        scope.launch {
            statusText = "開台中…"
            error = null
            try {
                // The start request runs on the IO dispatcher; the state updates after it run back
                // on the screen's scope.
                val resp = withContext(Dispatchers.IO) {
                    NetworkModule.api.liveV4Start(
                        mapOf(
                            "stream_title" to title,
                            "stream_type" to streamType,
                        )
                    )
                }
                val body = resp.body()
                // Any of a non-2xx code, a missing body, success false or a blank URL counts as
                // failure, so the engine is never given an empty address.
                if (!resp.isSuccessful || body == null || !body.success || body.rtmp_url.isBlank()) {
                    // The server's own message wins when a body exists; otherwise a 500 response,
                    // for example, reads "開台失敗 (HTTP 500)".
                    error = body?.error ?: "開台失敗 (HTTP ${resp.code()})"
                    statusText = ""
                    return@launch
                }
                rtmpUrl = body.rtmp_url
                streamId = body.stream_id
                // The server stream is open from here on, so streaming is set before the push
                // starts: if starting the push throws, the stop button and back still end it.
                streaming = true
                // The push runs on IO; the live status is set only after it returns without
                // throwing.
                withContext(Dispatchers.IO) { RtmpEngine.startStream(body.rtmp_url) }
                statusText = "🔴 直播中"
            } catch (e: Exception) {
                // streaming is left as it was here: false if the start API threw, true if only the
                // push threw.
                error = "開台錯誤: ${e.message}"
                statusText = ""
            }
        }
    }

    fun stopStream() {
        // The app's scope, not this screen's: a stop started by back must outlive the screen.
        (context.applicationContext as CantonApp).applicationScope.launch {
            try {
                // A failing engine stop does not skip the stop API for this stream.
                runCatching { withContext(Dispatchers.IO) { RtmpEngine.stopStream() } }
                // With no stream id, as when start never succeeded, only the engine is stopped and
                // the screen still reports the stream as ended.
                streamId?.let { sid ->
                    withContext(Dispatchers.IO) {
                        // Unlike the engine stop, a throw from this end request reaches the catch
                        // below.
                        NetworkModule.api.liveV4End(sid)
                    }
                }
            } catch (e: Exception) {
                // The server stream may still be open, so the screen stays streaming and the stop
                // button can be pressed again.
                error = "收台錯誤: ${e.message}"
                return@launch
            }
            // This point is reached only after the end API returned or was skipped; engine stop
            // failures are already swallowed above.
            streaming = false
            statusText = "直播已結束"
        }
    }

    // The back button starts stopStream without waiting for it and navigates at once; the stop
    // goes on in the app scope.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    IconButton(onClick = {
                        if (streaming) stopStream()
                        onBack()
                    }) { androidx.compose.material3.Icon(Icons.Default.ArrowBack, "返回") }
                },
                colors = TopAppBarDefaults.mediumTopAppBarColors(
                    containerColor = Color(0x40000000),
                    scrolledContainerColor = Color(0x40000000),
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White,
                    actionIconContentColor = Color.White,
                ),
            )
        },
        containerColor = Color.Black,
    ) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            // Camera preview（StreamPack 的 SourcePreview composable；推流時也要顯示）
            val previewSource = RtmpEngine.previewSource()
            // The preview source is read again on each recomposition and drawn only after the
            // engine was built, both while idle and while streaming.
            if (engineReady && previewSource != null) {
                SourcePreview(
                    source = previewSource,
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // 頂部：LIVE 標籤（推流時）+ 狀態文字
            Row(
                Modifier.fillMaxWidth().padding(12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
            ) {
                // The badge follows the streaming flag, so it appears just before the push starts
                // and stays if the push fails.
                if (streaming) {
                    Surface(
                        color = BrandRed,
                        shape = MaterialTheme.shapes.small,
                    ) {
                        Text("● LIVE", color = Color.White,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            fontSize = 12.sp)
                    }
                }
                // A blank status hides the chip; failures clear it so only the error shows.
                if (statusText.isNotBlank()) {
                    Text(statusText, color = Color.White, fontSize = 13.sp,
                        modifier = Modifier
                            .background(Color(0x88000000), MaterialTheme.shapes.small)
                            .padding(6.dp))
                }
            }

            // 底部控制
            Column(
                Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The error sits above the controls in both the idle and streaming layouts and
                // stays until the next start clears it.
                if (error != null) {
                    Text(error!!, color = Color.White, fontSize = 12.sp,
                        modifier = Modifier.background(Color(0xAA000000)).padding(8.dp))
                    Spacer(Modifier.height(8.dp))
                    // The fallback appears only when the camera is granted but the engine is not
                    // ready, which after the build effect means the build threw.
                    if (cameraGranted && !engineReady) {
                        TextButton(onClick = onWebBroadcast) { Text("改用網頁開播", color = Color.White) }
                    }
                }

                if (!streaming) {
                    // 未推流
                    if (cameraGranted && engineReady) {
                        // The start button needs both the camera permission and a built engine; a
                        // missing microphone does not hide it.
                        Button(
                            onClick = { startStream() },
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = BrandRed),
                        ) {
                            Text("開始直播", fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                } else {
                    // 推流中
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // 紅色圓形停止按鈕
                        FilledIconButton(
                            onClick = { stopStream() },
                            colors = IconButtonDefaults.filledIconButtonColors(containerColor = BrandRed),
                            modifier = Modifier.size(64.dp),
                        ) {
                            // The stop button calls the same stopStream as back, so after a failed
                            // end request it can be pressed again.
                            Icon(
                                Icons.Default.Close,
                                contentDescription = "停止直播",
                                modifier = Modifier.size(32.dp),
                                tint = Color.White,
                            )
                        }
                        // 切換鏡頭
                        FilledIconButton(
                            onClick = {
                                frontCamera = !frontCamera
                                scope.launch { RtmpEngine.switchCamera(context, frontCamera) }
                            },
                            colors = IconButtonDefaults.filledIconButtonColors(containerColor = Color(0x88000000)),
                            modifier = Modifier.size(64.dp),
                        ) {
                            // The switch handler above flips frontCamera first and then passes the
                            // new value to switchCamera in the screen scope.
                            Icon(Icons.Default.Refresh, "切換鏡頭", tint = Color.White)
                        }
                    }
                }
            }
        }
    }
}
