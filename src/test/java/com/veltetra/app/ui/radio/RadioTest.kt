/*
 * Drives the app under Robolectric against the test server: it opens the radio tab, checks which
 * catalogue channels are listed, then taps one and watches playback start. The test holds the
 * PlayerViewModel scoped to the activity, so it checks playback through that model's state and
 * queue as well as through the screen.
 */
package com.veltetra.app.ui.radio

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.ui.player.PlayerViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class RadioTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    /**
     * Counts nodes whose text matches exactly, so a channel name shown twice or shown only as part
     * of a longer label changes the result.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun theCataloguesChannelsShowAndOnePlaysThroughTheSharedPlayer() {
        TestServer.use()
        lateinit var player: PlayerViewModel
        ActivityScenario.launch(MainActivity::class.java).onActivity { player = ViewModelProvider(it)[PlayerViewModel::class.java] }
        rule.waitUntil(20_000) { count("電台") > 0 }
        // Only the selectable node is clicked, which picks the tab rather than any other node with
        // the same text.
        rule.onNode(hasText("電台") and isSelectable()).performClick()
        rule.waitUntil(20_000) { count("南音古韻頻道") == 1 }
        for (channel in listOf("折子戲頻道", "經典粵曲頻道", "小調時代頻道")) assertEquals(1, count(channel))
        // No song in the catalogue is by the artists of these two channels.
        assertEquals(0, count("任白經典頻道") + count("名伶精選頻道"))
        assertEquals(0, count("▶ 播放中"))

        rule.onNodeWithText("南音古韻頻道").performClick()
        // Each poll advances the paused main looper by 50 ms so that work posted by the player and
        // the UI can run; without it the condition could sit until the 20 s timeout.
        rule.waitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            player.state.value.isPlaying && count("▶ 播放中") == 1
        }
        // The queue holds the channel's songs in this order, and playback starts from the first of
        // them.
        assertEquals(listOf("客途秋恨", "男燒衣", "嘆五更"), player.queue().map { it.title })
        assertTrue(player.state.value.currentTitle == "客途秋恨")
    }
}
