/*
 * Exercises the karaoke list, the KTV page and the singing ranking under Robolectric against
 * TestServer. A StandardTestDispatcher makes the screens' coroutines resume on the main thread.
 * Each test starts from a reset server and a logged-out session; launch opens Home and can
 * register a fresh user through AuthViewModel, and openFromCanton opens a card on the 唱粵曲 tab. The
 * tests check that the list is ordered by views and that starting a song records it in the user's
 * daily karaoke quota and opens its KTV page in a WebView whose cookie also fetches the page and
 * stream over plain HTTP. They also check that guests go to login, that the quota message shows
 * once three songs are used, and how the ranking picks takes by period.
 */
package com.veltetra.app.ui.karaoke

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.ui.auth.AuthViewModel
import java.net.URI
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.LocalDateTime
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubUser
import stubserver.SungTake
import stubserver.quotaDay

@RunWith(RobolectricTestRunner::class)
class KaraokeTest {
    // The screens' coroutines resume on the main thread, as on a device (they navigate after a call).
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = TestServer.use()

    @Before
    fun forgetUsersAndTakes() {
        server.reset()
        SessionManager.markLoggedOut()
    }

    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(20_000) { shows(text) }

    /** Starts the app; [signIn] registers through its AuthViewModel once Home shows. */
    private fun launch(signIn: Boolean = false) = ActivityScenario.launch(MainActivity::class.java).also {
        waitFor("今日推薦")
        if (signIn) AuthViewModel(app).run {
            // System.nanoTime() gives each registration its own username.
            register("k${System.nanoTime()}", "", "secret99")
            rule.waitUntil(15_000) { state.value.success }
        }
    }

    /** The 唱粵曲 tab, then its [card] (卡拉OK or K歌排行). */
    private fun openFromCanton(card: String) {
        rule.onNode(hasText("唱粵曲") and isSelectable()).performClick()
        rule.onNodeWithText(card).performClick()
    }

    /**
     * Titles by the server's views count, highest first; sortedByDescending is stable, so equal
     * counts keep the server's order.
     */
    private fun byViews() = server.songs.sortedByDescending { it["views"].asInt }.map { it["title"].asString }

    @Test
    fun theListIsByPlaysAndStartingASongSpendsOneAndOpensItsKtvPage() {
        val scenario = launch(signIn = true)
        // Past Home (its catalogue stays as loaded), the top song's title gets a "+", which its KTV
        // page keeps.
        val top = server.songs.maxBy { it["views"].asInt }.apply { addProperty("title", get("title").asString + " + 1") }
        val user = server.users.values.single()
        openFromCanton("卡拉OK")
        val titles = byViews()
        waitFor(titles[0])
        // The first three titles' top edges must already be in ascending order, so they appear top
        // to bottom in views order.
        val tops = titles.take(3).map { t -> rule.onNodeWithText(t).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)

        val song = server.songs.first { it["title"].asString == titles[0] }
        rule.onNodeWithText(titles[0]).performClick()
        // The tap must record exactly this one song id under the user's key for today.
        rule.waitUntil(10_000) { server.quotaDay("user:${user.id}").karaoke == listOf(song["id"].asInt) }
        var web: WebView? = null
        // find returns null until the KTV page has attached its WebView, so this polls.
        rule.waitUntil(10_000) { scenario.onActivity { web = find(it.window.decorView) }; web != null }
        val url = shadowOf(web).lastLoadedUrl
        // URLEncoder form-encodes the title, so a space becomes "+" and the added "+" becomes
        // "%2B": a title "X + 1" gives "title=X+%2B+1".
        assertEquals("${server.baseUrl}/canton/v3/ktv/${song["id"].asInt}?title=${URLEncoder.encode(titles[0], "UTF-8")}", url)
        waitFor(titles[0])

        // The page and its accompaniment answer the WebView's session.
        val http = HttpClient.newHttpClient()
        // Each request sends the cookie the WebView's CookieManager holds for the KTV URL, so a
        // 200 shows that session works outside the WebView too.
        fun get(path: String) = http.send(HttpRequest.newBuilder(URI(server.baseUrl + path))
            .header("Cookie", CookieManager.getInstance().getCookie(url)).build(), HttpResponse.BodyHandlers.ofString())
        val page = get(URI(url).rawPath).body()
        // The page must hold the title and every line of the song's lyrics.
        assertTrue(page.contains(titles[0]) && song["lyrics"].asString.lines().all { page.contains(it) })
        assertEquals(200, get("/canton/api/songs/${song["id"].asInt}/karaoke_stream").statusCode())
        top.addProperty("title", titles[0].removeSuffix(" + 1"))
    }

    private fun find(v: View): WebView? = v as? WebView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    @Test
    fun aGuestIsSentToLoginAndPastTheQuotaTheServersMessageShows() {
        launch()
        openFromCanton("卡拉OK")
        val title = byViews()[0]
        waitFor(title)
        rule.onNodeWithText(title).performClick()
        waitFor("會員登入")
        assertTrue(server.quota.isEmpty())

        rule.onNodeWithText("未有帳號？立即註冊").performClick()
        waitFor("註冊帳號")
        // The registration form counts as ready once three text fields exist; the first gets the
        // name and the third the password, the second stays empty.
        rule.waitUntil(5_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 3 }
        rule.onAllNodes(hasSetTextAction())[0].performTextInput("quota")
        rule.onAllNodes(hasSetTextAction())[2].performTextInput("secret99")
        rule.onNode(hasText("註冊") and hasClickAction()).performClick()
        waitFor(title)

        val day = server.quotaDay("user:${server.users.values.single().id}")
        // Three other song ids fill today's quota, so the tap is refused and the count stays at 3,
        // as the "每日 3 次" message says.
        day.karaoke.addAll(listOf(1, 2, 4))
        rule.onNodeWithText(title).performClick()
        waitFor("今日免費唱K次數已用完（每日 3 次）")
        assertEquals(3, day.karaoke.size)
    }

    @Test
    fun theRankingListsEachSingersBestTakeOfTheChosenPeriod() {
        server.users[71] = StubUser(71, "mei", display_name = "阿梅", level = "名伶")
        server.users[72] = StubUser(72, "keung", display_name = "阿強")
        val parts = mapOf("pitch" to 80, "rhythm" to 80, "emotion" to 80, "diction" to 80)
        // 阿梅's take is 40 days old: it shows in the default period but drops out after choosing
        // 本月, while 阿強's two takes make one row with "唱咗 2 次" and his 77.
        server.takes += SungTake(71, 4, 91, parts, LocalDateTime.now().minusDays(40))
        server.takes += SungTake(72, 11, 77, parts)
        server.takes += SungTake(72, null, 64, parts)

        launch()
        openFromCanton("K歌排行")
        waitFor("阿梅")
        assertTrue(shows("91 分") && shows("名伶 · 鳳閣恩仇未了情 · 唱咗 1 次") && shows("新手 · 分飛燕 · 唱咗 2 次"))
        assertTrue(rule.onNodeWithText("阿梅").fetchSemanticsNode().boundsInRoot.top <
            rule.onNodeWithText("阿強").fetchSemanticsNode().boundsInRoot.top)
        rule.onNodeWithText("本月").performClick()
        waitFor("77 分")
        assertTrue(!shows("阿梅") && shows("阿強"))
    }
}
