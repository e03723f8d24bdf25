package com.veltetra.app.ui.events

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.core.view.children
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config

/** Events: the lists, registering and cancelling, the free quota and the create form. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EventsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = TestServer.use()

    @After
    fun signOut() = SessionManager.markLoggedOut()

    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /** Registers [name] through the app's client (its cookie jar now holds that session). */
    private fun signUp(name: String) = runBlocking {
        NetworkModule.api.register(mapOf("username" to name, "email" to "$name@x.hk", "password" to "pw-$name")).body()!!.user!!
    }

    private fun signIn(name: String) = signUp(name).also { SessionManager.markLoggedIn(it.id, it.username) }

    /** Creates an event [days] from today as the current session's user; returns its id. */
    private fun event(title: String, days: Long, max: Int = 20, place: String = "") = runBlocking {
        NetworkModule.api.createEvent(mapOf("title" to title, "event_date" to "${LocalDate.now().plusDays(days)}T19:30",
            "location" to place, "max_participants" to "$max", "event_type" to "私伙局")).body()!!.event_id
    }

    /** Starts the app and opens events from the profile hub. */
    private fun openEvents() {
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("今日推薦")
        rule.onNode(hasText("我的") and isSelectable()).performClick()
        rule.onNode(hasText("活動聚會") and hasClickAction()).performScrollTo().performClick()
        waitFor("+")
    }

    /**
     * Runs [action] on a dialog, then lets the clock, the main looper and layout take turns:
     * Robolectric never draws a dialog's window, and Compose lays a dialog out when it draws.
     */
    private fun inDialog(action: () -> Unit) {
        rule.mainClock.autoAdvance = false
        action()
        repeat(30) {
            rule.mainClock.advanceTimeByFrame()
            shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }
                .forEach { composeRoots(it).forEach(ViewRootForTest::measureAndLayoutForTest) }
        }
        rule.mainClock.autoAdvance = true
    }

    private fun composeRoots(v: View): List<ViewRootForTest> =
        if (v is ViewRootForTest) listOf(v) else (v as? ViewGroup)?.children?.flatMap { composeRoots(it) }?.toList().orEmpty()

    private fun inCard(title: String) = hasAnyAncestor(hasAnyChild(hasText(title)))

    /** Waits until the list shows the card titled [title] holding [text] (a reload starts the list at its top). */
    private fun waitForCard(title: String, text: String = title) = rule.waitUntil(20_000) {
        runCatching {
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
            rule.onNode(hasText(text) and (hasText(title) or inCard(title))).assertExists()
        }.isSuccess
    }

    /** The join / cancel button (its label is blank) of the card titled [title], scrolled into view. */
    private fun button(title: String): SemanticsNodeInteraction {
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
        return rule.onNode(hasClickAction() and inCard(title))
    }

    /** Clickable nodes with a blank label in dialogs, text fields left out. */
    private fun blankInDialogs() = rule.onAllNodes(hasClickAction() and hasText("") and !hasSetTextAction() and hasAnyAncestor(isDialog()))

    @Test
    fun upcomingAndPastEventsShowWithDateAndPlaceOrganiserAndCounts() {
        signUp("ev_organiser")
        event("中秋私伙局", 7, max = 12, place = "油麻地戲院")
        event("去年粵劇欣賞會", -30, max = 0, place = "高山劇場")
        signIn("ev_fan")
        openEvents()
        waitFor("即將舉辦")
        waitForCard("中秋私伙局")
        rule.onNodeWithText("📅 ${LocalDate.now().plusDays(7)}T19:30").assertExists()
        rule.onNodeWithText("📍 油麻地戲院").assertExists()
        rule.onNode(hasText("主辦：ev_organiser") and inCard("中秋私伙局")).assertExists()
        rule.onNode(hasText("0/12 人") and inCard("中秋私伙局")).assertExists()
        // a past event offers no button
        button("去年粵劇欣賞會").assertDoesNotExist()
        rule.onNodeWithText("已完結").assertExists()
        rule.onNode(hasText("📍 高山劇場") and inCard("去年粵劇欣賞會")).assertExists()
        rule.onNode(hasText("0/∞ 人") and inCard("去年粵劇欣賞會")).assertExists()
    }

    @Test
    fun aUserRegistersThenCancelsAndTheCountFollowsAndAGuestIsSentToLogin() {
        signUp("ev_host")
        val id = event("平喉練習班", 3, max = 5)
        val me = signIn("ev_learner")
        openEvents()
        waitForCard("平喉練習班")
        button("平喉練習班").performClick()
        waitForCard("平喉練習班", "1/5 人")
        assertEquals(setOf(me.id), server.events[id]!!.registrants)
        // registered: the same place now cancels
        button("平喉練習班").performClick()
        waitForCard("平喉練習班", "0/5 人")
        assertEquals(emptySet<Int>(), server.events[id]!!.registrants)

        // a guest is sent to login, and nothing is sent
        SessionManager.markLoggedOut()
        button("平喉練習班").performClick()
        waitFor("用戶名或電郵")
        assertEquals(emptySet<Int>(), server.events[id]!!.registrants)
    }

    @Test
    fun pastTheFreeQuotaARefusalOpensTheUpgradeDialog() {
        signUp("ev_club")
        val ids = (1..3).map { event("曲藝社第${it}場", it.toLong()) }
        signIn("ev_keen")
        runBlocking { ids.take(2).forEach { NetworkModule.api.registerEvent(it) } }
        openEvents()
        waitForCard("曲藝社第3場")
        button("曲藝社第3場").performClick()
        waitFor("升級會員")
        // the toast gives the server's reason, beside the upgrade dialog
        waitFor("免費會員最多同時報名")
        waitFor("稍後再說")
        assertEquals(emptySet<Int>(), server.events[ids[2]]!!.registrants)
    }

    @Test
    fun aFormWithoutATitleIsNotSentAndANewEventAppearsInTheList() {
        signIn("ev_creator")
        openEvents()
        inDialog { rule.onNodeWithText("+").performClick() }
        val before = server.events.size
        inDialog { rule.onNodeWithText("發布活動").performClick() }
        rule.onNodeWithText("請填寫活動名稱，同撳日曆揀日期").assertExists()
        assertEquals(before, server.events.size)

        val fields = rule.onAllNodes(hasSetTextAction())
        inDialog {
            fields[0].performTextReplacement("新春粵曲雅集")
            fields[1].performTextReplacement("一齊唱賀年曲")
            fields[2].performTextReplacement("沙田大會堂")
            fields[3].performTextReplacement("8")
        }
        // the date field and the picker's buttons have blank labels: open it, keep today, confirm
        inDialog { blankInDialogs()[1].performClick() }
        inDialog { blankInDialogs().onLast().performClick() }
        rule.onNodeWithText("${LocalDate.now()}").assertExists()
        inDialog { rule.onNodeWithText("比賽").performClick() }
        inDialog { rule.onNodeWithText("發布活動").performClick() }
        waitForCard("新春粵曲雅集", "📍 沙田大會堂")
        rule.onNode(hasText("0/8 人") and inCard("新春粵曲雅集")).assertExists()
        val sent = server.events.values.single { it.fields["title"] == "新春粵曲雅集" }.fields
        assertEquals("${LocalDate.now()}T14:00", sent["event_date"])
        assertEquals(listOf("一齊唱賀年曲", "比賽", "8", "false"),
            listOf(sent["description"], sent["event_type"], sent["max_participants"], sent["is_online"]))
    }
}
