/*
 * Hands a fixed APK URL to any activity that handles ACTION_VIEW.
 */
package com.veltetra.app.ui.profile

import android.content.Context
import android.content.Intent
import android.net.Uri

internal fun downloadApk(ctx: Context) {
    try {
        val url = "https://apk-host.example/canton/apk/veltetra-latest.apk"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Any exception here, including having no handler, is swallowed.
        ctx.startActivity(intent)
    } catch (_: Exception) {}
}
