/*
 * Runs a live-broadcast screen in three stages. On first composition it requests any missing
 * camera and microphone permissions. The launcher callback records the outcome in remembered
 * flags. Once the camera is allowed, the Scaffold content swaps its waiting placeholder for a
 * WebView broadcast page. That page is loaded with the app's cookies and is given capture rights.
 * A denied microphone only raises a dismissible notice, while a denied camera opens a platform
 * dialog that leads to the app settings or back out of the screen.
 */
package com.veltetra.app.ui.live

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.veltetra.app.data.api.NetworkModule

/**
 * title and streamType are URL-encoded into the broadcast page's query string. onBack is called
 * both by the toolbar arrow and by cancelling the camera dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LiveBroadcastScreen(
    title: String = "鏡頭直播",
    streamType: String = "演唱",
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // granted gates the WebView and only becomes true when the camera is allowed, either at
    // startup or in the launcher callback.
    var granted by remember { mutableStateOf(false) }
    var cameraOk by remember { mutableStateOf(false) }
    var micOk by remember { mutableStateOf(false) }
    // Drives the Compose notice dialog below, and every button in it sets this back to false.
    var micDeniedNotice by remember { mutableStateOf(false) }

    // 權限請求
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        cameraOk = grantedAfterRequest(context, result, Manifest.permission.CAMERA)
        // Both flags are read from the same result map, so they reflect a single request.
        micOk = grantedAfterRequest(context, result, Manifest.permission.RECORD_AUDIO)
        // Only the camera decides whether the broadcast opens, so a denied microphone still leads
        // to granted = true.
        if (cameraOk) {
            granted = true
            // 音訊沒開 → 影片直播只會有畫面沒聲音，引導到設定開
            if (!micOk) {
                micDeniedNotice = true
            }
        } else {
            // 相機沒授權 → 直播核心功能，引導去設定開
            android.app.AlertDialog.Builder(context)
                .setTitle("需要鏡頭權限")
                .setMessage("鏡頭直播必須開啟「鏡頭」權限。\n請喺設定入面開啟後返嚟再試。")
                .setPositiveButton("去設定") { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        // A "package" URI with this app's name targets the app's own details page
                        // in system settings.
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                    context.startActivity(intent)
                }
                .setNegativeButton("取消") { _, _ -> onBack() }
                .show()
        }
    }

    // Keyed on Unit, so the permission check runs once when the screen enters composition and not
    // on later recompositions.
    LaunchedEffect(Unit) {
        // 一次過申請相機 + 麥克風（影片直播要聲畫）
        val needed = mutableListOf<String>()
        // Only permissions not already held are added, so the request never asks again for
        // something already granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            needed.add(Manifest.permission.CAMERA)
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
            needed.add(Manifest.permission.RECORD_AUDIO)

        // If both permissions are already held, the launcher is skipped and the flags are set
        // directly. If only the microphone is missing, needed is [RECORD_AUDIO] and the request
        // covers just that.
        if (needed.isEmpty()) {
            cameraOk = true; micOk = true; granted = true
        } else {
            // The outcome arrives asynchronously in the launcher callback above, which then sets
            // the flags.
            permissionLauncher.launch(needed.toTypedArray())
        }
    }

    // 麥克風沒授權：提示但唔阻住直播 — 提供「去設定」按鈕
    if (micDeniedNotice) {
        // Both buttons clear micDeniedNotice, and the settings button also opens this app's
        // details page.
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { micDeniedNotice = false },
            confirmButton = {
                androidx.compose.material3.Button(onClick = { micDeniedNotice = false }) { Text("我知道啦") }
            },
            dismissButton = {
                androidx.compose.material3.TextButton(onClick = {
                    micDeniedNotice = false
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", context.packageName, null)
                    }
                    context.startActivity(intent)
                }) { Text("去設定") }
            },
            title = { Text("未開啟麥克風權限") },
            text = { Text("直播會冇聲音。如需要聲音，請去設定開啟「麥克風」權限。") }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, color = MaterialTheme.colorScheme.onSurface) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, null, tint = MaterialTheme.colorScheme.onSurface)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        if (!granted) {
            // 等待權限中
            Box(
                modifier = Modifier.padding(padding).fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("📷", fontSize = 44.sp)
                    androidx.compose.foundation.layout.Spacer(Modifier.padding(4.dp))
                    Text("等待鏡頭權限…", style = MaterialTheme.typography.bodyMedium)
                }
            }
            // Leaving the Scaffold content early means the AndroidView factory does not run until
            // granted turns true. The recomposition caused by that change then builds the WebView.
            return@Scaffold
        }

        // 有權限二先開 WebView
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    // JavaScript and DOM storage are on for the page script, and media may start
                    // without a tap on the page.
                    settings.apply {
                        javaScriptEnabled = true
                        mediaPlaybackRequiresUserGesture = false
                        domStorageEnabled = true
                        allowFileAccess = false
                    }
                    // 同步 App 嘅 cookie 去 WebView
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.setAcceptCookie(true)
                    // Third-party cookies are enabled only for this WebView instance.
                    cookieManager.setAcceptThirdPartyCookies(this, true)
                    // The header is split on "; ", so "a=1; b=2" becomes "a=1" and "b=2". Pieces
                    // without "=" are dropped, and each remaining pair is set on the resolved root
                    // URL.
                    val cookieHeader = NetworkModule.cookieHeaderFor("https://cantonese-live.example/canton/")
                    if (cookieHeader.isNotBlank()) {
                        cookieHeader.split("; ")
                            .filter { it.contains("=") }
                            .forEach { cookieManager.setCookie(NetworkModule.resolve("https://cantonese-live.example/"), it.trim()) }
                        // Flushing writes the cookies before loadUrl runs below, so the first page
                        // request can carry them.
                        cookieManager.flush()
                    }
                    webViewClient = WebViewClient()
                    webChromeClient = object : WebChromeClient() {
                        override fun onConsoleMessage(msg: ConsoleMessage): Boolean {
                            // Page console output goes to Logcat under this tag, and returning
                            // true marks the message as handled.
                            Log.d("CantonBroadcast", "[${msg.sourceId()}:${msg.lineNumber()}] ${msg.message()}")
                            return true
                        }
                        override fun onPermissionRequest(req: PermissionRequest) {
                            // Of the resources the page asks for, only video and audio capture are
                            // kept and passed to grant. For example, a request for both yields a
                            // grant of both.
                            val grant = req.resources.filter {
                                it == PermissionRequest.RESOURCE_VIDEO_CAPTURE ||
                                it == PermissionRequest.RESOURCE_AUDIO_CAPTURE
                            }
                            if (grant.isNotEmpty()) req.grant(grant.toTypedArray())
                        }
                    }
                    // URLEncoder uses form encoding, so a space in the title becomes "+". The
                    // native=1 parameter is always appended after the type.
                    loadUrl(NetworkModule.resolve(
                        "https://cantonese-live.example/canton/v3/live/broadcast?" +
                        "title=${java.net.URLEncoder.encode(title, "UTF-8")}&" +
                        "type=${java.net.URLEncoder.encode(streamType, "UTF-8")}&" +
                        "native=1"
                    ))
                }
            },
            modifier = Modifier.padding(padding).fillMaxSize(),
            // Leaving the screen destroys the page, which ends its camera and microphone capture.
            onRelease = { it.destroy() },
        )
    }
}
