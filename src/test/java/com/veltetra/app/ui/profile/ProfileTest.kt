/*
 * Tests accounts, the profile hub, the favourites and history pages, settings and the info pages
 * through the profile tab of MainActivity, against TestServer. Accounts are created straight
 * through NetworkModule.api and then have their cookies cleared, so the app itself starts as a
 * guest. signedOut runs before each test, and tidy closes the activity, signs out and writes back
 * the play history read when the test instance was built. Tests that change the play mode, theme
 * or language set that preference again at their end. Native graphics mode lets backgroundRed draw
 * the window into a bitmap and read a pixel from it.
 */
package com.veltetra.app.ui.profile

import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import java.time.Duration
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.core.view.drawToBitmap
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.data.api.ApiConstants
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.repo.SongRepository
import com.veltetra.app.ui.player.PlayMode
import com.veltetra.app.ui.player.PlayerViewModel
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Account, profile hub, library pages, settings and about, through the profile tab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ProfileTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val server = TestServer.use()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var player: PlayerViewModel

    /**
     * JUnit builds a new instance for each test, so this holds the history as it stood before that
     * test.
     */
    private val history = runBlocking { PrefsManager.history(ctx).first() }

    @Before
    fun signedOut() = runBlocking {
        SessionManager.markLoggedOut()
        PrefsManager.setLogin(ctx, false, null, "")
    }

    /** The next test finds no login and the play history as it was (a closed page adds none). */
    @After
    fun tidy() {
        if (::scenario.isInitialized) scenario.close()
        signedOut()
        runBlocking { PrefsManager.saveHistory(ctx, history) }
    }

    private fun open() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The activity's own PlayerViewModel, so the queue and state read here are the ones the
        // screens change.
        scenario.onActivity { player = ViewModelProvider(it)[PlayerViewModel::class.java] }
        waitFor("今日推薦")
    }

    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun until(check: () -> Boolean) = rule.waitUntil(20_000, check)
    /**
     * onNode requires exactly one clickable node showing the text, and fails if there are none or
     * several.
     */
    private fun tap(text: String) = rule.onNode(hasText(text) and hasClickAction()).performClick()
    private fun type(label: String, text: String) = rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)

    /** The profile tab, then one of its links. */
    private fun profile(link: String? = null) {
        rule.onNode(hasText("我的") and isSelectable()).performClick()
        link?.let { rule.onNode(hasText(it) and hasClickAction()).performScrollTo().performClick() }
    }

    private fun settings() {
        profile()
        rule.onNodeWithContentDescription("設定").performClick()
    }

    /**
     * Finds the button with this description inside the row whose subtree contains the title, so
     * each song's own button is used.
     */
    private fun inRowOf(title: String, description: String) =
        rule.onNode(hasContentDescription(description) and hasAnyAncestor(hasText(title)))

    private fun account(name: String, password: String) = runBlocking {
        // Registers through the API and then clears the cookies, so the new session is not handed
        // to the app.
        NetworkModule.api.register(mapOf("username" to name, "email" to "$name@x.hk", "password" to password)).body()!!.user!!
            .also { NetworkModule.clearCookies() }
    }

    /**
     * getOrThrow makes the test fail at once if the catalogue cannot be fetched.
     */
    private fun catalogue() = runBlocking { SongRepository.getSongs().getOrThrow() }

    @Test
    fun logInShowsTheServersRefusalThenTheUserOnTheProfile() {
        account("mei", "right-pw")
        open(); profile(); tap("登入 / 註冊")
        type("用戶名或電郵", "mei"); type("密碼", "wrong"); tap("登入")
        // A wrong password shows the server's refusal, and the form stays open for the second
        // attempt.
        waitFor("用戶名或密碼錯誤")
        type("密碼", "right-pw"); tap("登入")
        waitFor("已登入")
        rule.onNodeWithText("mei").assertExists()
        assertTrue(runBlocking { PrefsManager.isLoggedIn(ctx).first() })
    }

    @Test
    fun registeringATakenNameIsRefusedAndAFreeOneSignsIn() {
        account("lam", "pw-one")
        open(); profile(); tap("登入 / 註冊"); tap("未有帳號？立即註冊")
        type("用戶名", "lam"); type("電郵", "lam@y.hk"); type("密碼", "pw-two"); tap("註冊")
        // After the refusal the other fields keep their text, so only the username is changed on
        // the next line.
        waitFor("用戶名已被使用")
        type("用戶名", "lam2"); tap("註冊")
        waitFor("已登入")
        rule.onNodeWithText("lam2").assertExists()
        assertTrue(SessionManager.isLoggedIn())
    }

    @Test
    fun aPhoneCodeSignsInAndAWrongCodeIsRefused() {
        open(); profile(); tap("登入 / 註冊"); tap("忘記密碼？用手機驗證碼登入")
        type("手機號碼", "61234567"); tap("發送驗證碼")
        waitFor("驗證碼已發送")
        type("驗證碼", "x"); tap("驗證並登入")
        waitFor("驗證碼錯誤或已失效")
        // Reads the code the server issued for this number.
        type("驗證碼", server.smsCode("61234567")!!); tap("驗證並登入")
        waitFor("已登入")
        // The new user's name comes from the phone number: 61234567 gives "用戶4567".
        rule.onNodeWithText("用戶4567").assertExists()
    }

    @Test
    fun theProfileShowsTheUserAndLogOutEndsTheSessionForGood() {
        account("chan", "pw-chan")
        // Logs in through the API and marks both the session and the stored login, so the app
        // opens already signed in.
        runBlocking {
            val user = NetworkModule.api.login(mapOf("username" to "chan", "password" to "pw-chan")).body()!!.user!!
            SessionManager.markLoggedIn(user.id, user.display_name)
            PrefsManager.setLogin(ctx, true, user.id, user.username)
        }
        val cookie = NetworkModule.cookieHeaderFor(ApiConstants.BASE_URL)
        open(); profile()
        waitFor("chan")
        rule.onNode(hasText("登出") and hasClickAction()).performScrollTo().performClick()
        waitFor("未登入")
        assertFalse(SessionManager.isLoggedIn())
        // After logout the client holds no cookie for the base URL.
        assertEquals("", NetworkModule.cookieHeaderFor(ApiConstants.BASE_URL))
        // What a restart reads: the stored login is off, and the old cookie opens no session.
        assertFalse(runBlocking { PrefsManager.isLoggedIn(ctx).first() })
        val me = Request.Builder().url(NetworkModule.resolve(ApiConstants.BASE_URL + "api/auth/me")).header("Cookie", cookie).build()
        // Replaying the old cookie with a client outside the app gets a 401, so the server ended
        // the session itself.
        assertEquals(401, OkHttpClient().newCall(me).execute().use { it.code })
    }

    @Test
    fun favouritesListPlayAllShuffledAndUnfavourite() {
        val songs = catalogue()
        val (a, b) = songs[0] to songs[2]
        runBlocking {
            // Clears the stored favourites, then adds b before a. The queue asserted below lists a
            // first.
            PrefsManager.favorites(ctx).first().forEach { PrefsManager.toggleFavorite(ctx, it.toInt()) }
            PrefsManager.toggleFavorite(ctx, b.id); PrefsManager.toggleFavorite(ctx, a.id)
        }
        open(); profile("我的收藏")
        waitFor(b.title)
        tap("? ????")
        assertEquals(listOf(a, b), player.queue())
        assertEquals(a.id, player.state.value.currentSongId)
        // The first song loads before the switch: the player's thread runs on the Android clock, and
        // a switch in mid-load leaves the next test's player stuck.
        until {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            player.state.value.durationMs > 0
        }
        tap("?? ????")
        assertEquals(PlayMode.SHUFFLE, player.state.value.playMode)
        // Restores list mode, which the tap above changed to shuffle.
        runBlocking { PrefsManager.setPlayMode(ctx, "list") }

        inRowOf(a.title, "取消收藏").performClick()
        // Favourites are stored as strings, so after the removal only b's id remains.
        until { runBlocking { PrefsManager.favorites(ctx).first() } == setOf(b.id.toString()) }
        inRowOf(a.title, "取消收藏").assertDoesNotExist()
        inRowOf(b.title, "取消收藏").assertExists()
        // Removes b as well, leaving no favourites for later tests.
        runBlocking { PrefsManager.toggleFavorite(ctx, b.id) }
    }

    @Test
    fun historyListsNewestFirstPlaysAllQueuesAndClears() {
        val (a, b, c) = catalogue()
        // Adds a, b and c in that order, so c is the newest entry.
        runBlocking { PrefsManager.clearHistory(ctx); listOf(a, b, c).forEach { PrefsManager.addHistory(ctx, it.id) } }
        open(); profile("播放記錄")
        waitFor(a.title)
        val tops = listOf(c, b, a).map { rule.onNodeWithText(it.title).fetchSemanticsNode().boundsInRoot.top }
        // Tops in ascending order place c above b above a: the newest entry is listed first.
        assertEquals(tops.sorted(), tops)

        tap("全部播放 ›")
        assertEquals(listOf(c, b, a), player.queue())
        // Back returns to the history list before the row's queue button is used.
        Espresso.pressBack()
        inRowOf(b.title, "加入播放隊列").performClick()
        // Adding b again appends it to the end of the queue, even though b is already in it.
        assertEquals(listOf(c, b, a, b), player.queue())

        rule.onNodeWithContentDescription("清空播放記錄").performClick()
        // The rows disappear once the history is cleared, and the stored value becomes an empty
        // JSON array.
        until { rule.onAllNodes(hasContentDescription("加入播放隊列")).fetchSemanticsNodes().isEmpty() }
        assertEquals("[]", runBlocking { PrefsManager.history(ctx).first() })
    }

    private fun backgroundRed(): Int {
        var pixel = 0
        // Reads the pixel at x 2, y 300 of the drawn window. Its red channel is above 200 on the
        // light background and below 60 on the dark one.
        scenario.onActivity { pixel = it.window.decorView.drawToBitmap().getPixel(2, 300) }
        return Color.red(pixel)
    }

    @Test
    fun theThemeChangesTheRunningAppAndIsKeptAfterARestart() {
        open(); settings()
        // A lambda, so the radio buttons are looked up again after each recomposition.
        val radios = { rule.onAllNodes(isSelectable()) }
        radios()[1].performClick()
        until { backgroundRed() > 200 }
        radios()[0].performClick()
        // The first radio gives the dark background and the second the light one.
        until { backgroundRed() < 60 }
        // "system" follows the configuration, which is not night here
        radios()[2].performClick()
        until { backgroundRed() > 200 }
        scenario.close()
        open()
        // After the restart the stored "system" choice gives the light background again.
        until { backgroundRed() > 200 }
        // Restores the dark theme for later tests.
        runBlocking { PrefsManager.setThemeMode(ctx, "dark") }
    }

    @Test
    fun theLanguageChoiceIsStoredAndShownAsChosenWhenSettingsOpenAgain() {
        open(); settings()
        tap("English")
        until { runBlocking { PrefsManager.lang(ctx).first() } == "en" }
        Espresso.pressBack()
        rule.onNodeWithContentDescription("設定").performClick()
        val english = rule.onNode(isSelectable() and hasAnyAncestor(hasText("English")))
        // assertIsSelected throws until the radio shows as selected, so runCatching turns it into
        // a condition that can be polled.
        until { runCatching { english.assertIsSelected() }.isSuccess }
        // Restores the zh-HK language for later tests.
        runBlocking { PrefsManager.setLang(ctx, "zh-HK") }
    }

    @Test
    fun theApkRowOpensItsLinkWithActionView() {
        open(); settings()
        rule.onNode(hasText("APK", substring = true) and hasClickAction()).performClick()
        // Lets the click run, and the activity it starts be recorded, before the started intents
        // are read.
        rule.waitForIdle()
        val shadow = shadowOf(ctx as Application)
        // Drains the started intents until the first ACTION_VIEW. first throws if there is none.
        val opened = generateSequence { shadow.nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertEquals("https://apk-host.example/canton/apk/veltetra-latest.apk", opened.dataString)
    }

    @Test
    fun aboutSupportAndPrivacyEachShowTheirPageAndHomesInfoOpensAbout() {
        open()
        // The info mark on Home opens the same about page as the profile link checked at the end.
        rule.onNodeWithText("ⓘ").performClick()
        waitFor("我哋嘅使命")
        Espresso.pressBack()
        profile("幫助支援")
        waitFor("有咩可以幫到你？")
        Espresso.pressBack()
        profile("隱私條款")
        waitFor("一、我哋收集咩資料")
        Espresso.pressBack()
        profile("關於粵曲雅集")
        waitFor("我哋嘅使命")
    }
}
