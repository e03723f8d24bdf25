/*
 * Checks the home feed under Robolectric with native graphics at a fixed phone size. The tests
 * check that every named section can be scrolled to and that pull to refresh replaces the loaded
 * catalogue. They also check that playing today's pick puts its title in a strip just above the
 * tabs, that a failed first load with no cached catalogue recovers through the retry button, and
 * that a stored light theme draws a light background. Each test launches MainActivity and waits on
 * text; the network test calls TestServer.use() only after the failure shows.
 */
package com.veltetra.app.ui.home

import android.content.Context
import android.graphics.Color
import android.os.Looper
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.unit.dp
import androidx.core.view.drawToBitmap
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.repo.SongRepository
import com.veltetra.app.ui.player.PlayerViewModel
import com.veltetra.app.util.PrefsManager
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class HomeTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Sets SongRepository's private cache field to null by reflection, so no earlier catalogue is
     * there to fall back on.
     */
    private fun forgetCatalogue() = SongRepository::class.java.getDeclaredField("cache")
        .apply { isAccessible = true }.set(SongRepository, null)

    @Test
    fun theFeedShowsEverySectionAndPullToRefreshLoadsAgain() {
        TestServer.use()
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("今日推薦")
        rule.onNodeWithText("首頁").assertIsSelected()
        rule.onNodeWithText("經典選段 · 3 首").assertExists()
        // The first node that can scroll to an index is taken as the feed; scrolling to each
        // section's text fails the test if that section is missing.
        val feed = rule.onAllNodes(hasScrollToIndexAction()).onFirst()
        for (section in listOf("最多人收聽", "最近收錄", "代表唱家", "粵曲電台", "粵曲小知識", "「紅船」入粵曲的時代印記")) {
            feed.performScrollToNode(hasText(section, substring = true))
        }

        // Kept by identity: the wait below passes only once the refresh has stored a different
        // object, even if its data is equal.
        val loaded = SongRepository.peek()
        feed.performScrollToIndex(0)
        feed.performTouchInput { swipeDown() }
        rule.waitUntil(10_000) { SongRepository.peek() !== loaded }
    }

    @Test
    fun playingTodaysPickShowsItInTheMiniPlayerAboveTheTabs() {
        TestServer.use()
        lateinit var player: PlayerViewModel
        ActivityScenario.launch(MainActivity::class.java).onActivity { player = ViewModelProvider(it)[PlayerViewModel::class.java] }
        waitFor("今日推薦")
        rule.onNodeWithText("▶ 立即播放").performClick()
        // The player's own thread waits on the Android clock, which moves only when told to.
        rule.waitUntil(20_000) {
            // Each poll moves the main looper's clock by 50 ms, so the player can progress until
            // it reports playing with a known duration.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            player.state.value.isPlaying && player.state.value.durationMs > 0
        }
        val tabs = rule.onNodeWithText("首頁").fetchSemanticsNode().boundsInRoot.top
        // The title must lie within one 64 dp strip above the 首頁 tab's top; for example, with the
        // tab top at 1000 px and a density of 2, the strip is 128 px, so tops from 872 to 1000
        // pass.
        val strip = with(rule.density) { 64.dp.toPx() }
        rule.waitUntil(5_000) {
            rule.onAllNodesWithText(player.state.value.currentTitle).fetchSemanticsNodes()
                .any { it.boundsInRoot.top in (tabs - strip)..tabs }
        }
    }

    @Test
    fun withTheServerDownAndNoCacheRetryRecoversOnceItIsUp() {
        forgetCatalogue()
        // Nothing is expected to answer at this address, so the first load fails and 重試 shows;
        // only then is TestServer.use() called, for the retry to reach.
        System.setProperty(NetworkModule.SERVER_PROPERTY, "http://127.0.0.1:9")
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("重試")
        TestServer.use()
        rule.onNodeWithText("重試").performClick()
        waitFor("今日推薦")
    }

    @Test
    fun aStoredLightThemeStartsInTheLightScheme() {
        TestServer.use()
        runBlocking { PrefsManager.setThemeMode(ctx, "light") }
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity ->
            rule.waitForIdle()
            // Samples one pixel near the left edge; red and blue both above 200 count as a light
            // background, and the hex value is shown if the check fails.
            val pixel = activity.window.decorView.drawToBitmap().getPixel(2, 300)
            assertTrue("background ${Integer.toHexString(pixel)}", Color.red(pixel) > 200 && Color.blue(pixel) > 200)
        }
        // Stores dark again once the check is done.
        runBlocking { PrefsManager.setThemeMode(ctx, "dark") }
    }
}
