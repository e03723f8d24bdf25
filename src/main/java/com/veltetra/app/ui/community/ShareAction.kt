/*
 * Shares a post as plain text: the title in brackets, the first 60 characters of the content, an
 * ellipsis and a fixed link.
 */
package com.veltetra.app.ui.community

import android.content.Context
import android.content.Intent
import com.veltetra.app.data.model.Post

internal class ShareAction(
    private val context: Context,
) : (Post) -> Unit {
    override fun invoke(p: Post) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(
                Intent.EXTRA_TEXT,
                "【${p.title}】${p.content.take(60)}…\nhttps://music.example/canton/v3/community",
            )
        }
        // createChooser makes the system show the app picker every time.
        context.startActivity(Intent.createChooser(intent, "分享帖子"))
    }
}
