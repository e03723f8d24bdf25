package com.veltetra.app.ui.karaoke

import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.veltetra.app.data.api.ApiConstants
import com.veltetra.app.data.api.NetworkModule
import java.net.URLEncoder

/**
 * The KTV page: the app server's singing page for one song (its title, lyrics and karaoke stream)
 * in a WebView that carries the app's session cookie, as LiveBroadcastScreen opens the web
 * broadcaster. The karaoke play was spent (api/karaoke/start) before this page opens.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun KtvWebScreen(initialSongId: Int, initialTitle: String, onBack: () -> Unit) {
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(initialTitle.ifBlank { "K歌" }) },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
        )
    }) { pad ->
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    settings.javaScriptEnabled = true
                    // The accompaniment starts without a tap inside the page.
                    settings.mediaPlaybackRequiresUserGesture = false
                    settings.domStorageEnabled = true
                    val cookies = CookieManager.getInstance()
                    cookies.setAcceptCookie(true)
                    NetworkModule.cookieHeaderFor(ApiConstants.BASE_URL).split("; ").filter { "=" in it }
                        .forEach { cookies.setCookie(NetworkModule.resolve(ApiConstants.BASE_URL), it.trim()) }
                    cookies.flush()
                    webViewClient = WebViewClient()
                    loadUrl(NetworkModule.resolve("${ApiConstants.BASE_URL}v3/ktv/$initialSongId?title=${URLEncoder.encode(initialTitle, "UTF-8")}"))
                }
            },
            modifier = Modifier.padding(pad).fillMaxSize(),
        )
    }
}
