/*
 * Drives the friends page through MainActivity under Robolectric against TestServer. member
 * registers extra users through NetworkModule.api, and can make one follow a given user id;
 * openFriends walks from the profile tab to the page. The first test signs in with an
 * AuthViewModel, then checks that search, follow and unfollow move a user between the suggestions,
 * search results and following lists, with the tab counts keeping up. The second checks that a
 * guest gets a login prompt that goes away by itself and that no follow reaches the server. forget
 * runs both before and after each test, so no activity or stored login carries over.
 */
package com.veltetra.app.ui.friends

import android.app.Application
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.ui.auth.AuthViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FriendsTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = TestServer.use()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before @After
    fun forget() {
        if (::scenario.isInitialized) scenario.close()
        TestServer.forgetLogin(app)
    }

    /**
     * Counts exact-text matches (no substring), so tests can assert a label is absent (0) or shown
     * once (1).
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    private fun waitFor(text: String) = rule.waitUntil(20_000) { shown(text) > 0 }

    /** Another user of the stand-in, who may follow someone. */
    private fun member(name: String, follows: Int? = null) = runBlocking {
        NetworkModule.api.register(mapOf("username" to name, "email" to "", "password" to "pw123456"))
        follows?.let { NetworkModule.api.followToggle(mapOf("user_id" to "$it")) }
    }

    /** Starts the app and opens the friends page from the profile hub. */
    private fun openFriends() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("我的")
        rule.onNode(hasText("我的") and isSelectable()).performClick()
        rule.onNode(hasText("曲友／關注") and hasClickAction()).performScrollTo().performClick()
        waitFor("推薦")
    }

    @Test
    fun suggestionsSearchAndFollowMoveAUserBetweenTheLists() {
        val auth = AuthViewModel(app)
        auth.register("阿梅", "", "secret99")
        rule.waitUntil(15_000) { auth.state.value.success }
        // SessionManager.userId is 阿梅's id here, read right after her registration, so 龍劍笙 becomes
        // her one follower, which "關注我 (1)" checks.
        member("龍劍笙", follows = SessionManager.userId)
        member("白雪仙")
        // Registering the two members changed the app's session, so 阿梅 logs in again before the
        // page opens.
        auth.login("阿梅", "secret99")
        rule.waitUntil(15_000) { auth.state.value.message == "登入成功" }

        openFriends()
        waitFor("白雪仙")
        waitFor("龍劍笙")
        waitFor("我關注緊 (0)")
        waitFor("關注我 (1)")

        rule.onNode(hasSetTextAction()).performTextInput("白雪")
        rule.onNodeWithText("搜索").performClick()
        rule.onNodeWithText("搜索结果").performClick()
        waitFor("@白雪仙")
        // Only the matching user is listed; the follower doesn't match "白雪".
        assertEquals(0, shown("龍劍笙"))
        rule.onNodeWithText("關注").performClick()
        waitFor("我關注緊 (1)")

        rule.onNodeWithText("推薦").performClick()
        waitFor("龍劍笙")
        // Once followed, 白雪仙 leaves the suggestions.
        assertEquals(0, shown("白雪仙"))
        rule.onNodeWithText("我關注緊 (1)").performClick()
        waitFor("白雪仙")
        // A followed user's button says it unfollows.
        rule.onNodeWithText("取消關注").performClick()
        waitFor("我關注緊 (0)")
        rule.onNodeWithText("推薦").performClick()
        waitFor("白雪仙")
    }

    @Test
    fun aGuestSeesSuggestionsAndIsAskedToLogIn() {
        member("白雪仙")
        SessionManager.markLoggedOut()
        openFriends()
        waitFor("白雪仙")
        rule.onAllNodesWithText("關注").onFirst().performClick()
        waitFor("請先登入")
        // The message stays long enough to read (2.5 s), then goes.
        Thread.sleep(1_000)
        rule.waitForIdle()
        // After one real second, inside the stated 2.5 s, the message must still show exactly
        // once; the next wait gives it up to 5 s more to go.
        assertEquals(1, shown("請先登入"))
        rule.waitUntil(5_000) { shown("請先登入") == 0 }
        // The guest's click recorded no follow on the server.
        assertEquals(0, server.social.follows.size)
    }
}
