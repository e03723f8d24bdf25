/*
 * Runs the community feed of MainActivity against the in-process test server. Posts, comments,
 * likes and reposts are seeded directly through NetworkModule.api under users signed in via
 * AuthViewModel, and the test then checks what the feed shows and what taps send. forget runs both
 * before and after each test: it closes the scenario opened by openFeed and calls
 * TestServer.forgetLogin, so no session, stored login or server data carries over to the next
 * test. Nodes are found by their emoji labels. counts reads a card's like, comment and repost
 * numbers from the text that follows each icon among the card's children.
 */
package com.veltetra.app.ui.community

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.ui.auth.AuthViewModel
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

// No size qualifier: with one, a dialog holding a text field never gets idle (robolectric#8460).
// The v2 rule queues effects' coroutines on the main thread; under the v1 rule's unconfined dispatcher
// the comments dialog sometimes never showed the comments it had loaded.
@RunWith(RobolectricTestRunner::class)
class CommunityTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    /**
     * use() runs when the test object is built, before any activity is launched, so the app always
     * starts against the test server.
     */
    private val server = TestServer.use()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * This is a getter, so each use reads NetworkModule.api at that moment rather than an instance
     * captured when the test object was built.
     */
    private val api get() = NetworkModule.api

    @Before @After
    fun forget() {
        // The isInitialized check covers the @Before run, and any test that never opened the feed.
        if (::scenario.isInitialized) scenario.close()
        TestServer.forgetLogin(app)
    }

    private fun count(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().size
    private fun waitFor(text: String) = rule.waitUntil(20_000) { count(text) > 0 }

    /** Signs [name] in through the app's own AuthViewModel against the stand-in. */
    private fun signIn(name: String) {
        val auth = AuthViewModel(app)
        auth.register(name, "", "secret99")
        // The email is left empty. Waiting for success matters because the api calls made
        // afterwards run as this user; the author check in the second test relies on that.
        rule.waitUntil(15_000) { auth.state.value.success }
    }

    private fun newPost(title: String, content: String, media: String = "", type: String = "text") = runBlocking {
        // Creates the post through the API rather than the UI and returns the new post's id. The
        // !! fails the test if the response has no body.
        api.createPost(mapOf("title" to title, "content" to content, "media_url" to media, "media_type" to type)).body()!!.post_id
    }

    /** Starts the app and opens the feed from the profile hub. */
    private fun openFeed(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also {
        // Kept so that forget can close this scenario when the test ends.
        scenario = it
        waitFor("今日推薦")
        rule.onNode(hasText("我的") and isSelectable()).performClick()
        // The entry can sit below the visible part of the profile page, so it is scrolled into
        // view before the click.
        rule.onNode(hasText("曲友圈子") and hasClickAction()).performScrollTo().performClick()
        waitFor("社區")
    }

    private fun scrollTo(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    /** The like, comment and repost counts of the card titled [title], read after their icons. */
    private fun counts(title: String): List<String> {
        // The card is the parent of the first node whose text equals the title exactly; if there
        // is no such node, the result is empty. Each child's texts are joined into one string, so
        // icons and numbers line up by index.
        val card = rule.onAllNodesWithText(title).fetchSemanticsNodes().firstOrNull()?.parent ?: return emptyList()
        val texts = card.children.map { it.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString() }
        // For example, children texts [title, body, ❤, 1, 💬, 2, 🔁, 0] give [1, 2, 0]. When nothing
        // follows an icon, getOrNull gives null and orEmpty turns it into an empty string.
        return listOf("❤", "💬", "🔁").map { texts.getOrNull(texts.indexOf(it) + 1).orEmpty() }
    }

    @Test
    fun theFeedShowsPostsWithCountsARepostWithItsQuoteAndPlaysAVideo() {
        signIn("阿梅")
        // Posted as 阿梅. The like, comment and repost below are made by a second user, 阿芳.
        val id = newPost("帝女花心得", "香夭一段要慢唱")
        val clip = runBlocking {
            // Uploads four bytes named upload.mp4. Later the returned URL is fetched and its bytes
            // are compared with these.
            api.uploadMedia(MultipartBody.Part.createFormData("file", "upload.mp4", "clip".toByteArray().toRequestBody("video/mp4".toMediaType())))
        }.body()!!.url
        signIn("阿芳")
        runBlocking {
            api.likePost(id); api.addComment(id, mapOf("content" to "好正"))
            api.repostPost(id, mapOf("comment" to "大家睇下"))
        }
        // A post naming its video by file name plays it from the media host.
        newPost("練習片段", "第一次錄", clip.substringAfterLast('/'), "video")

        val feed = openFeed()
        waitFor("練習片段")
        rule.onNodeWithText("▶").performClick()
        var video: VideoView? = null
        // The VideoView only exists after the tap, so the window's view tree is searched on each
        // poll, for up to 10 s.
        rule.waitUntil(10_000) {
            feed.onActivity { a -> video = a.window.decorView.find() }
            video != null
        }
        val player = shadowOf(video)
        // The path and the state are compared as one pair, so a failure shows both: the player
        // must hold the full uploaded URL and be started.
        assertEquals(clip to ShadowVideoView.START, player.videoPath to player.currentVideoState)
        assertArrayEquals("clip".toByteArray(), URL(clip).readBytes())

        scrollTo("大家睇下")
        // Both nodes are found through a parent that has a sibling carrying the repost's comment.
        // The repost card must show the 轉發 marker and quote the original post's body.
        rule.onNode(hasText("轉發") and hasParent(hasAnySibling(hasText("大家睇下")))).assertExists()
        rule.onNode(hasText("香夭一段要慢唱") and hasParent(hasAnySibling(hasText("大家睇下")))).assertExists()
        scrollTo("帝女花心得")
        // The like, the comment and the repost made by the second user must each show as 1 on the
        // original card.
        assertEquals(listOf("1", "1", "1"), counts("帝女花心得"))
    }

    @Test
    fun aMemberPostsWithAnImageAndARefusedPostShowsTheFailure() {
        signIn("阿梅")
        // One post exists before the form opens, so a server post count of 1 after the refused
        // attempt shows that nothing new was stored.
        newPost("舊帖", "早晨")
        val feed = openFeed()
        waitFor("舊帖")
        rule.onNodeWithText("+").performClick()
        rule.onNodeWithText("標題（必填）").performTextInput("新帖")
        rule.onNodeWithText("內容（必填）").performTextInput("今晚練鳳閣")
        val picture = Uri.parse("content://gallery.example/picked/1")
        // These bytes are served for the picked URI, and they must come back unchanged from the
        // uploaded media URL.
        val png = byteArrayOf(-119, 80, 78, 71, 1, 2, 3)
        feed.onActivity { shadowOf(it.contentResolver).registerInputStreamSupplier(picture) { ByteArrayInputStream(png) } }
        rule.onNodeWithText("📷 上傳圖片").performClick()
        feed.onActivity {
            // The picture picker is started for a result. Answering it with RESULT_OK and the URI
            // as data plays the part of the user choosing the picture.
            val asked = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(picture))
        }
        waitFor("已選 1 個")

        // The session has ended on the server: nothing is posted.
        server.sessions.clear()
        // The match is limited to a node inside a dialog, so it picks the form's button and not
        // any other 發佈 text.
        rule.onNode(hasText("發佈") and hasAnyAncestor(isDialog())).performClick()
        waitFor("發佈失敗")
        assertEquals(0, count("帖子已發佈"))
        assertEquals(1, server.social.posts.size)

        // A new user gives the app a valid session again. The form stays open with its fields and
        // the picked file, so only the publish button is pressed again.
        signIn("阿梅2")
        // A picked file that fails to upload: the post does not go out as text.
        feed.onActivity { shadowOf(it.contentResolver).registerInputStreamSupplier(picture) { object : InputStream() { override fun read(): Int = throw IOException("gone") } } }
        rule.onNode(hasText("發佈") and hasAnyAncestor(isDialog())).performClick()
        waitFor("發佈失敗")
        // Once the URI reads normally again, the same form publishes on the next press.
        feed.onActivity { shadowOf(it.contentResolver).registerInputStreamSupplier(picture) { ByteArrayInputStream(png) } }
        rule.onNode(hasText("發佈") and hasAnyAncestor(isDialog())).performClick()
        waitFor("帖子已發佈")
        waitFor("今晚練鳳閣")
        val post = server.social.posts.last()
        // The stored post must be of type image, and its author must be the user signed in last.
        assertEquals("image" to "阿梅2", post.post_type to post.author)
        assertArrayEquals(png, URL(post.media_url).readBytes())
        // The first child of the scrolling list must contain the new title, which shows that the
        // new post is placed at the top.
        rule.onNode(hasScrollAction()).onChildren().onFirst().assert(hasAnyDescendant(hasText("新帖")))

        // A guest is sent to login instead of the form.
        SessionManager.markLoggedOut()
        rule.onNodeWithText("+").performClick()
        waitFor("用戶名或電郵")
    }

    @Test
    fun likeCommentShareAndRepost() {
        signIn("阿梅")
        val id = newPost("帝女花心得", "香夭一段要慢唱")
        runBlocking { api.addComment(id, mapOf("content" to "好正")) }
        signIn("阿芳")
        val feed = openFeed()
        waitFor("帝女花心得")

        // This test seeds only one post, so the single ❤ is that card's like button. Its count
        // must go from 0 to 1 while the others stay the same.
        rule.onNodeWithText("❤").performClick()
        rule.waitUntil(10_000) { counts("帝女花心得") == listOf("1", "1", "0") }

        rule.onNodeWithText("💬").performClick()
        waitFor("好正")
        rule.onNode(hasSetTextAction()).performTextInput("學到嘢")
        rule.onNodeWithText("➤").performClick()
        // The new comment in the list, not the text still in the field.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("學到嘢") and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("關閉").performClick()
        // Closing the dialog and seeing the comment count reach 2 shows that the card was
        // refreshed with the new comment.
        rule.waitUntil(10_000) { counts("帝女花心得") == listOf("1", "2", "0") }

        rule.onNodeWithText("↗").performClick()
        feed.onActivity {
            val chooser = shadowOf(it).nextStartedActivity
            // Sharing goes through a chooser whose EXTRA_INTENT is the ACTION_SEND intent. Its
            // text must start with the title in 【】, followed by the body.
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("【帝女花心得】香夭一段要慢唱"))
        }

        rule.onNodeWithText("🔁").performClick()
        waitFor("🔁 轉發成功！")
        // After the repost the body text appears twice: once on the original card and once quoted
        // on the repost.
        rule.waitUntil(10_000) { count("香夭一段要慢唱") == 2 }
        rule.onNode(hasText("轉發") and hasParent(hasAnySibling(hasText("阿芳")))).assertExists()
        assertEquals(listOf("1", "2", "1"), counts("帝女花心得"))
    }

    /**
     * Searches the view tree depth-first for the first VideoView, and returns null when there is
     * none.
     */
    private fun View.find(): VideoView? = this as? VideoView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find() } }
}
