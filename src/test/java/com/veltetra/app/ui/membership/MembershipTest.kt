/*
 * Tests the membership centre ("會員中心"), reached from the profile tab of MainActivity, with
 * requests answered by TestServer. The tests read and rewrite that server's users, payOrders and
 * sessions maps directly. Each test launches the activity through open, which can register a user
 * through AuthViewModel and returns that user's server id. signedOut runs around every test, so no
 * activity or login carries over from one test to the next. Payment pages are seen as the
 * ACTION_VIEW intents that Robolectric's shadow application records, and viewed drains them.
 */
package com.veltetra.app.ui.membership

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.ui.auth.AuthViewModel
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 會員中心 through the profile tab, against the stand-in server (whose billing never marks a plan paid). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MembershipTest {
    /**
     * An empty compose rule owns no activity: the ActivityScenario started in open supplies the UI
     * that the rule searches.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = TestServer.use()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * Runs before and after each test: it closes any open activity, then clears both the in-memory
     * session and the stored login.
     */
    @Before @After
    fun signedOut() {
        // Before the first launch of this instance the lateinit scenario is unset, and reading it
        // then would throw.
        if (::scenario.isInitialized) scenario.close()
        SessionManager.markLoggedOut()
        runBlocking { PrefsManager.setLogin(app, false, null, "") }
    }

    /**
     * Returns a Boolean instead of asserting, so checks can be combined or negated. The substring
     * match lets "目前方案" match "目前方案：免費".
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = rule.waitUntil(20_000) { shows(text) }
    /**
     * Takes the first clickable match in tree order, so when several cards show "3個月" the first
     * card is the one tapped.
     */
    private fun tap(text: String) = rule.onAllNodes(hasText(text) and hasClickAction())[0].performClick()

    /** Starts the app, registers [name] through AuthViewModel unless a guest is wanted, and opens 會員中心. */
    private fun open(name: String? = null): Int? {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // Home must be showing before the registration, which runs beside the app's own start-up.
        waitFor("今日推薦")
        val id = name?.let {
            val auth = AuthViewModel(app)
            auth.register(it, "", "secret99")
            rule.waitUntil(15_000) { auth.state.value.success }
            // Maps the chosen username to the id the server gave it. first throws if the
            // registration left no such user.
            server.users.values.first { u -> u.username == it }.id
        }
        // isSelectable picks the bottom tab out of the other nodes that show "我的".
        rule.onNode(hasText("我的") and isSelectable()).performClick()
        // The link may sit below the visible part of the 891dp-high screen, so it is scrolled into
        // view before the click.
        rule.onNode(hasText("會員中心") and hasClickAction()).performScrollTo().performClick()
        waitFor("目前方案")
        return id
    }

    /** The pages opened with ACTION_VIEW since the last call. */
    private fun viewed() = generateSequence { shadowOf(app).nextStartedActivity }
        .filter { it.action == Intent.ACTION_VIEW }.map { it.dataString!! }.toList()

    @Test
    fun theTiersShowWithTheFreePlanAndRefreshReadsThePlanAgain() {
        val id = open("k51")!!
        // Waits for the plan to load into SessionManager before the page's text is checked.
        rule.waitUntil(10_000) { SessionManager.planTier == "free" }
        assertTrue(shows("目前方案：免費") && shows("到期日：—") && shows("知音") && shows("名伶"))
        // Paid here by the test alone: nothing in the app or the stand-in marks a plan paid.
        server.users[id] = server.users[id]!!.copy(subscription_plan = "mingling", subscription_expires = "2027-01-31")
        // The refresh button makes the app read the plan from the server again, which picks up the
        // record rewritten just above.
        rule.onNodeWithContentDescription("刷新狀態").performClick()
        waitFor("目前方案：名伶")
        assertTrue(shows("到期日：2027-01-31") && !shows("免費："))
        assertEquals("mingling", SessionManager.planTier)
    }

    @Test
    fun zhiyinForThreeMonthsOpensThePayPageOfThatOrderAndThePlanStaysFree() {
        val id = open("k52")!!
        // Drains intents started before this point, so the next viewed call sees only the pay
        // page.
        viewed()
        tap("3個月") // the first card: 知音
        waitFor("已建立訂單")
        // single fails unless exactly one ACTION_VIEW was started, so one order opens exactly one
        // page.
        val url = viewed().single()
        // The last path segment of the pay URL is the order's key in payOrders.
        val order = server.payOrders[url.substringAfterLast('/')]!!
        assertEquals(listOf(id, "zhiyin", "3m", "unpaid"), listOf(order.user_id, order.tier, order.duration, order.status))
        // Fetches the page with a fresh OkHttpClient that carries none of the app's cookies, and
        // checks that it names the order's out_trade_no.
        val page = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.string() }
        assertTrue(page.contains(order.out_trade_no))
        // The tier button opens the upgrade prompt with that tier alone; it pays the same way.
        rule.onNode(hasText("名伶") and hasClickAction()).performScrollTo().performClick()
        rule.waitUntil(10_000) { shows("升級會員") }
        // The prompt shows no clickable "🎼" option, only the tier that was tapped.
        assertEquals(0, rule.onAllNodes(hasText("🎼") and hasClickAction()).fetchSemanticsNodes().size)
        tap("👑")
        rule.waitUntil(10_000) { shows("我已付款") }
        assertEquals(listOf("mingling", "3m"), server.orders().last().let { listOf(it.tier, it.duration) })
        // The second order opens one more page.
        assertEquals(1, viewed().size)
        tap("我已付款")
        waitFor("仲未付款")
        assertEquals("free", server.users[id]!!.subscription_plan)
        assertTrue(shows("目前方案：免費"))
    }

    @Test
    fun aGuestIsSentToLoginAndAnOrderTheServerRefusesShowsItsError() {
        // Registering straight through the API puts a session cookie into the app's client.
        // clearCookies drops it, so open starts as a guest.
        val id = runBlocking { NetworkModule.api.register(mapOf("username" to "k52b", "password" to "pw")).body()!!.user!!.id }
        NetworkModule.clearCookies()
        open()
        val orders = server.payOrders.size
        // A guest who taps a duration gets the login form instead of an order.
        tap("3個月")
        rule.onNode(hasText("用戶名或電郵") and hasSetTextAction()).performTextReplacement("k52b")
        rule.onNode(hasText("密碼") and hasSetTextAction()).performTextReplacement("pw")
        tap("登入")
        waitFor("目前方案")
        assertTrue(SessionManager.isLoggedIn())
        // The server no longer knows the session that the app still holds.
        server.sessions.values.removeIf { it == id }
        tap("6個月")
        waitFor("請先登入")
        assertEquals(orders, server.payOrders.size)
    }
}
