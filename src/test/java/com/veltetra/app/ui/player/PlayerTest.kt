/*
 * Drives the player through MainActivity under Robolectric. ClockedAudioTrack stands in for
 * AudioTrack, so audio advances only as the main looper's clock is idled, and until moves that
 * clock 20 ms on each poll. Tests take the activity's PlayerViewModel through ViewModelProvider
 * and also inspect PlayerHolder's player and the songs and daily quotas of TestServer. launch
 * resets the play mode, history and favourites before it starts the app, and login registers a
 * user whose name is unique in each test. Playback starts from Home's hot row, and the tests then
 * check the queue, the controls, stored settings, karaoke switching against the quota, and the
 * upgrade prompt.
 */
package com.veltetra.app.ui.player

import android.app.Application
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.data.repo.SongRepository
import com.veltetra.app.playback.PlayerHolder
import com.veltetra.app.ui.auth.AuthViewModel
import com.veltetra.app.util.PrefsManager
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.quotaDay

/**
 * The fixed screen size keeps the pixel bounds that tapLowest and topBar compare consistent from
 * run to run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [ClockedAudioTrack::class])
class PlayerTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = TestServer.use()
    private lateinit var vm: PlayerViewModel
    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * A getter, so each condition lambda reads the view model's current state instead of a copy
     * taken earlier.
     */
    private val st get() = vm.state.value

    /**
     * Starts the app in play mode [mode] ("one" keeps the song from moving on while a test looks at
     * it), with no favourites or history left by other tests (Home's rows then stand as expected).
     */
    private fun launch(mode: String = "one") = runBlocking {
        PrefsManager.setPlayMode(app, mode)
        PrefsManager.clearHistory(app)
        // Toggles each stored favourite once, which turns every one of them off and leaves the set
        // empty.
        PrefsManager.favorites(app).first().forEach { PrefsManager.toggleFavorite(app, it.toInt()) }
        // The view model comes from the activity's store, so it is the same instance that the
        // screen drives.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { vm = ViewModelProvider(it)[PlayerViewModel::class.java] }
    }

    /** The player's own thread waits on the Android clock, which moves only when told to. */
    private fun until(cond: () -> Boolean) = rule.waitUntil(20_000) {
        // Without this step the player's thread, which waits on the Android clock, would never
        // progress, and the wait would time out after 20 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); cond()
    }
    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun tap(description: String) = rule.onNodeWithContentDescription(description).performClick()
    private fun playing(title: String) = until { st.isPlaying && !st.isBuffering && st.currentTitle == title }

    /** Taps the lowest of the nodes showing [text] (a Home row below the hero, the mini player). */
    private fun tapLowest(text: String) {
        val nodes = rule.onAllNodesWithText(text)
        // The greatest top is the lowest node on screen. For example, with the hero at top 200 and
        // a row at 1200, the row is tapped. maxBy throws if no node shows the text.
        nodes[nodes.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index].performClick()
    }

    /** The player's top bar buttons, left to right: back, heart, sleep timer, close. */
    private fun topBar(i: Int) {
        val nodes = rule.onAllNodes(hasClickAction())
        // The height of the top bar in pixels at the rule's density. At a density of 2, for
        // example, this is 128 px.
        val bar = with(rule.density) { 64.dp.toPx() }
        // Keeps the clickable nodes lying wholly inside that band and orders them by their left
        // edge, so i = 1 is the heart and i = 2 is the sleep timer.
        nodes[nodes.fetchSemanticsNodes().withIndex().filter { it.value.boundsInRoot.bottom <= bar }
            .sortedBy { it.value.boundsInRoot.left }[i].index].performClick()
    }

    /** Registers through the app's AuthViewModel once Home shows (the start's session check is done by then). */
    private fun login(): Int {
        rule.waitUntil(20_000) { shows("今日推薦") }
        // nanoTime keeps the username distinct from the users that other tests created on the
        // shared server.
        val name = "p${System.nanoTime()}"
        val auth = AuthViewModel(app)
        auth.register(name, "", "secret99")
        rule.waitUntil(15_000) { auth.state.value.success }
        return server.users.values.first { it.username == name }.id
    }

    private fun playFromHomesHotRow() {
        rule.waitUntil(20_000) { shows("最多人收聽") }
        // Scrolls Home's first scrollable list until a node containing "最近收錄" is composed, then
        // taps the song in the lower row.
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText("最近收錄", substring = true))
        tapLowest("鳳閣恩仇未了情")
    }

    /**
     * Reads a song's view count from the server's catalogue. first throws if no song has that id.
     */
    private fun views(id: Int) = server.songs.first { it["id"].asInt == id }["views"].asInt

    @Test
    fun aHomeRowIsTheQueueAndThePageControlsItsPlayback() {
        // View counts of songs 1 and 4 before any playback, compared at the end of the test.
        val views = listOf(1, 4).map(::views)
        launch()
        playFromHomesHotRow()
        playing("鳳閣恩仇未了情")
        val queue = vm.queue()
        // The queue must be the eight songs with the most views from SongRepository's cached list,
        // in descending order.
        assertEquals(SongRepository.peek()!!.sortedByDescending { it.views }.take(8).map { it.id }, queue.map { it.id })
        // The lowest node with the title is the mini player, and tapping it opens the song page.
        tapLowest("鳳閣恩仇未了情")
        rule.onNodeWithContentDescription("播放模式").assertExists()
        assertTrue(shows("何鳳儀"))
        rule.onNodeWithText("歌詞").performClick()
        rule.waitUntil(10_000) { shows("月照紅棉映畫樓") }

        tap("暫停"); until { !st.isPlaying }
        tap("播放"); until { st.isPlaying }
        // The SetProgress value is in milliseconds, so 20_000f seeks to 20 s.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(20_000f) }
        until { PlayerHolder.peek()!!.currentPosition >= 20_000 }
        tap("下一首"); playing(queue[1].title)
        tap("上一首"); playing(queue[0].title)
        tap("播放清單")
        rule.waitUntil(10_000) { shows("播放清單 · 8 首") }
        rule.onNodeWithText(queue[2].title).performClick()
        playing(queue[2].title)
        rule.waitUntil(10_000) { shows("暫無歌詞") }

        // The heart is the song page's favourite: favorite_ids on the device.
        val favourite = { runBlocking { PrefsManager.favorites(app).first() }.contains("${queue[2].id}") }
        val was = favourite()
        topBar(1); until { favourite() != was }
        topBar(1); until { favourite() == was }
        val ids = JSONArray(runBlocking { PrefsManager.history(app).first() })
        // The songs were played in the order 0, 1, 0, 2. The history lists newest first, with each
        // song once: 2, 0, 1.
        assertEquals(listOf(queue[2].id, queue[0].id, queue[1].id), (0..2).map { ids.getJSONObject(it).getInt("id") })
        // Waits until the server has counted more views of song 1 and at least two more of song 4.
        until { views(1) > views[0] && views(4) >= views[1] + 2 }
    }

    @Test
    fun thePlayModeIsKeptAfterARestartAndTheSleepTimerPauses() {
        // Starting in list mode makes "列表循環" the first mode shown.
        launch("list")
        playFromHomesHotRow()
        playing("鳳閣恩仇未了情")
        tapLowest("鳳閣恩仇未了情")
        rule.waitUntil(10_000) { shows("列表循環") }
        // Each tap moves on one mode: list, then single, then shuffle.
        for (mode in listOf("單曲循環", "隨機播放")) { tap("播放模式"); rule.waitUntil(5_000) { shows(mode) } }
        topBar(2)
        rule.onNodeWithText("15 分鐘").performClick()
        // 15 minutes is 900 seconds.
        assertEquals(900, st.sleepRemainSec)
        // Moves the Android clock the full 15 minutes at once, so the timer runs out without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        until { !st.isPlaying && st.sleepRemainSec == 0 && !PlayerHolder.peek()!!.playWhenReady }

        scenario.close()
        // A new activity and view model, which read the stored mode again.
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { vm = ViewModelProvider(it)[PlayerViewModel::class.java] }
        playFromHomesHotRow()
        playing("鳳閣恩仇未了情")
        assertEquals(PlayMode.SHUFFLE, st.playMode)
        // Restores list mode so the stored shuffle does not reach later tests.
        runBlocking { PrefsManager.setPlayMode(app, "list") }
    }

    @Test
    fun karaokeSwitchesAtThePositionSpendsOneAndFallsBackPastTheQuota() {
        launch()
        val user = login()
        rule.onNode(hasText("唱粵曲") and isSelectable()).performClick()
        rule.onNode(hasSetTextAction()).performTextReplacement("帝女花")
        rule.waitUntil(10_000) { shows("帝女花之香夭") }
        rule.onNodeWithText("帝女花之香夭").performClick()
        rule.waitUntil(10_000) { shows("立即跟唱") }
        rule.onNodeWithText("立即跟唱").performClick()
        playing("帝女花之香夭")
        // Playback is past 3 s, so checking that the karaoke stream continues from the same
        // position means something.
        until { st.positionMs > 3_000 }

        // The server's quota record for this user's day. Its karaoke list grows by one entry per
        // karaoke start.
        val day = server.quotaDay("user:$user")
        for (n in 1..3) {
            // The position before the switch. The karaoke stream must resume at this position or
            // later.
            val at = PlayerHolder.peek()!!.currentPosition
            rule.onNodeWithText("伴奏").performClick()
            until { st.karaokeMode && st.isPlaying && !st.isBuffering }
            assertTrue(PlayerHolder.peek()!!.currentMediaItem!!.localConfiguration!!.uri.path!!.endsWith("/1/karaoke_stream"))
            assertTrue(PlayerHolder.peek()!!.currentPosition >= at)
            assertEquals(n, day.karaoke.size)
            // The third time the song is paused first, and it stays paused on the original stream.
            if (n == 3) { tap("暫停"); until { !st.isPlaying } }
            rule.onNodeWithText("🎤 唱K中").performClick()
            until { !st.karaokeMode && (st.isPlaying || n == 3) && !st.isBuffering }
            // After the first two returns the song plays on. After the third it stays paused, as
            // it was paused before the switch.
            assertEquals(n < 3, PlayerHolder.peek()!!.playWhenReady)
        }
        rule.onNodeWithText("伴奏").performClick()
        // Once three karaoke starts are recorded, a fourth is refused with this message and the
        // original stream stays loaded.
        rule.waitUntil(10_000) { shows("唱曲額度已用完") }
        assertEquals(3, day.karaoke.size)
        assertTrue(!st.karaokeMode && PlayerHolder.peek()!!.currentMediaItem!!.localConfiguration!!.uri.path!!.endsWith("/1/stream"))

        // Stopped while singing, the queue plays on from the original stream.
        day.karaoke.removeAt(0)
        rule.onNodeWithText("伴奏").performClick()
        until { st.karaokeMode && !st.isBuffering }
        // Both calls run on the main thread: stop while karaoke plays, then restart the queue from
        // its first song.
        scenario.onActivity { vm.stop(); vm.playAt(0) }
        // Playing again before the test ends: the stopped stream's release is done by then.
        until { st.isPlaying && !st.isBuffering }
        assertTrue(PlayerHolder.peek()!!.currentMediaItem!!.localConfiguration!!.uri.path!!.endsWith("/stream"))
    }

    @Test
    fun theUsedUpListeningQuotaOpensTheUpgradePromptOverThePageUntilPlaybackStartsAgain() {
        launch()
        val day = server.quotaDay("user:${login()}")
        // Records 50 song ids as already heard today, which uses up the listening quota before any
        // playback starts.
        day.songs.addAll(1001..1050)
        playFromHomesHotRow()
        until { st.quotaExhausted && shows("升級會員") }
        assertTrue(shows("👁"))
        // Frees one slot, so the next play request is accepted and the prompt closes.
        day.songs.remove(1001)
        scenario.onActivity { vm.playAt(0) }
        until { st.isPlaying && !shows("升級會員") }
    }
}
