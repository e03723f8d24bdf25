/*
 * Drives the assistant screen of MainActivity against the in-process test server. It covers the
 * question-and-answer tab, and the recording tab, which records through MediaRecorder, has the
 * take scored and puts it into the singing ranking. Microphone is a Robolectric shadow that, on
 * stop, writes a fixed waveform to the output path the app chose, so the app has a real file to
 * upload and play back. Before each test the server's users and takes are cleared and the session
 * is marked logged out. openAssist launches the activity, can register a user through
 * AuthViewModel, and opens the assistant from the top bar.
 */
package com.veltetra.app.ui.ai

import android.Manifest
import android.app.Application
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.ui.test.hasAnySibling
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
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.ui.auth.AuthViewModel
import java.io.File
import java.net.InetSocketAddress
import kotlin.math.sin
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource

/** The microphone: three seconds of a swelling tone land where the app told MediaRecorder to write. */
@Implements(MediaRecorder::class)
class Microphone : ShadowMediaRecorder() {
    /**
     * The shadow's own stop runs first, and only then are the bytes written, so the file exists as
     * soon as the app's stop() call returns.
     */
    @Implementation override fun stop() {
        super.stop()
        // Each byte is sin(i*0.35) times 20 + (i/1600 % 5)*20, using integer division. For i from
        // 0 to 1599 the amplitude is 20, from 1600 to 3199 it is 40, and so on up to 100 for
        // 6400–7999. At 8000 it starts again from 20, and the peak of 100 fits in a signed byte.
        File(outputPath).writeBytes(ByteArray(48_000) { i -> (sin(i * 0.35) * (20 + i / 1600 % 5 * 20)).toInt().toByte() })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [Microphone::class])
class AssistTest {
    // The screens' coroutines resume on the main thread, as on a device.
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * use() sets the server property. A test that points the property elsewhere must call use()
     * again afterwards.
     */
    private val server = TestServer.use()

    @Before
    fun forgetUsersAndTakes() {
        server.reset()
        SessionManager.markLoggedOut()
    }

    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitUntil polls for up to 20 s and throws if the text never appears.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) { shows(text) }

    /** Home, then the top bar's button beside ⓘ. */
    private fun openAssist(signIn: Boolean = false): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("今日推薦")
        // Registers with an empty email and waits up to 15 s for the ViewModel's state to report
        // success.
        if (signIn) AuthViewModel(app).run {
            register("singer", "", "secret99")
            rule.waitUntil(15_000) { state.value.success }
        }
        // The assistant button carries no text of its own. It is found as the clickable node that
        // has a sibling showing ⓘ.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("ⓘ"))).performClick()
        waitFor("粵語問答")
        return scenario
    }

    private fun ask(q: String) {
        // onNode needs exactly one editable node on screen, and that node is the question box.
        rule.onNode(hasSetTextAction()).performTextInput(q)
        rule.onNodeWithContentDescription("送出").performClick()
    }

    @Test
    fun theTeacherAnswersFromTheCatalogueOrSaysItFoundNothingOrThatItIsNotAnswering() {
        openAssist()
        ask("帝女花講咩故事？")
        waitFor("長平公主與駙馬周世顯殉國前的一段對唱")
        ask("點樣煲湯？")
        waitFor("暫時搵唔到同「點樣煲湯？」有關")

        // A local HTTP server on a free port (0) answers every path with 502 and no body (-1).
        // This covers the failing-server case while leaving the test server running.
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        down.createContext("/") { it.sendResponseHeaders(502, -1); it.close() }
        down.start()
        System.setProperty(NetworkModule.SERVER_PROPERTY, "http://127.0.0.1:${down.address.port}")
        try {
            ask("月照紅棉映畫樓係邊首？")
            waitFor("AI 老師暫時無回應，請稍後再試")
        } finally {
            // Restoring the property in finally means later steps and later tests never stay
            // pointed at the 502 server, even if the wait fails.
            TestServer.use()
            down.stop(0)
        }
        // Leaving drops the focused field (left focused, it upsets later tests' input under Robolectric).
        rule.onNodeWithContentDescription("返回").performClick()
        waitFor("今日推薦")
    }

    @Test
    fun aTakeIsRecordedWithTheMicrophonePermissionScoredSavedIntoTheRankingAndPlayedBack() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every MediaPlayer reports a duration of 3,000 ms, and each player created is collected
        // so the playback check can look at it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3_000, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        val scenario = openAssist(signIn = true)
        rule.onNodeWithText("實時評分").performClick()
        waitFor("撳一下開始錄音")
        // The record button is the clickable node that is not a tab, not the back button, and has
        // no text. hasText with an empty substring matches any node that has text, so negating it
        // leaves only textless nodes.
        val mic = rule.onNode(hasClickAction() and !isSelectable() and !hasContentDescription("返回") and !hasText("", substring = true))

        // The first tap asks for the microphone and, refused, records nothing; granted, a tap records.
        mic.performClick()
        scenario.onActivity { assertTrue(Manifest.permission.RECORD_AUDIO in shadowOf(it).lastRequestedPermission.requestedPermissions) }
        rule.waitForIdle()
        assertTrue(!shows("🔴"))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        mic.performClick()
        waitFor("🔴 錄音中")
        mic.performClick()
        waitFor("✅ 已錄好")
        rule.onNodeWithText("交俾 AI 老師評分").performClick()

        waitFor("🏆 已記入唱曲排行榜 · 第 1 名")
        // single() requires exactly one take on the server. Each of its part scores and its total
        // must appear as text on the screen.
        val take = server.takes.single()
        for (v in take.parts.values + take.total) assertTrue("$v", rule.onAllNodesWithText("$v").fetchSemanticsNodes().isNotEmpty())
        assertTrue(shows("💡"))
        // Runs the node's OnClick semantics action directly instead of injecting a touch gesture.
        rule.onNodeWithText("播返我聽").performSemanticsAction(SemanticsActions.OnClick)
        // single() fails if cacheDir holds no file with the ai_take_ prefix, or more than one.
        val file = app.cacheDir.listFiles()!!.single { it.name.startsWith("ai_take_") }
        // The only MediaPlayer must be playing that file, compared through Robolectric's
        // DataSource built for the same file Uri, and it must be in the started state.
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(file)), players.single().dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, players.single().state)

        // The take is in the ranking.
        rule.onNodeWithContentDescription("返回").performClick()
        waitFor("今日推薦")
        // Adding isSelectable to hasText picks the tab itself rather than other nodes with the
        // same label.
        rule.onNode(hasText("唱粵曲") and isSelectable()).performClick()
        rule.onNodeWithText("K歌排行").performClick()
        // The ranking must show the take's total followed by 分, and the name the test registered.
        waitFor("${take.total} 分")
        assertTrue(shows("singer"))
    }
}
