/*
 * Exercises the song detail screen end to end on Robolectric with the shared test server. Each
 * test reaches a song the way a user does, through the song library search, and then checks what
 * the page shows, where its buttons lead and how the favourite heart changes data. Assertions
 * compare against the server's catalogue, users and favourites and against PrefsManager's stored
 * favourites, so both the device side and the server side are checked. The favourite test depends
 * on a fixed order: register, open and like, restart the activity, then unlike.
 */
package com.veltetra.app.ui.song

import android.app.Application
import android.content.Intent
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.ui.auth.AuthViewModel
import com.veltetra.app.ui.nav.LocalPlayerViewModel
import com.veltetra.app.ui.player.PlayerViewModel
import com.veltetra.app.util.PrefsManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SongDetailTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val server = TestServer.use()

    /**
     * True when any node contains the text as a substring, so labels with counts or other text
     * around them still match.
     */
    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Polls for up to 20 s so that content loaded from the server has time to appear.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) { shows(text) }

    /** From the song library's search, as a person would reach it. */
    private fun openSong(title: String): SemanticsNodeInteractionCollection {
        val tab = hasText("唱粵曲") and isSelectable()
        rule.waitUntil(20_000) { rule.onAllNodes(tab).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(tab).performClick()
        // Types only the first two characters of the title; the wait below then looks for the full
        // title in the results.
        rule.onNode(hasSetTextAction()).performTextReplacement(title.take(2))
        rule.waitUntil(20_000) { rule.onAllNodesWithText(title).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(title).performClick()
        waitFor("歌曲詳情")
        waitFor("📜 歌詞")
        // The page's buttons in their order: 立即跟唱, the video (when there is one), the heart.
        return rule.onNode(hasText("立即跟唱") and hasClickAction()).onParent().onChildren().filter(hasClickAction())
    }

    /**
     * Looks up a song in the server's JSON catalogue by id; first throws if no song has that id.
     */
    private fun song(id: Int) = server.songs.first { it["id"].asInt == id }
    /**
     * Reads the current favourites set once from PrefsManager, blocking the test thread until the
     * first value arrives.
     */
    private fun localFavourites() = runBlocking { PrefsManager.favorites(app).first() }

    @Test
    fun thePageShowsTheSongItsLyricsAndOpensItsVideo() {
        val page = ActivityScenario.launch(MainActivity::class.java)
        val buttons = openSong("鳳閣恩仇未了情")
        waitFor("月照紅棉映畫樓")
        // The views and likes line is built from song 4's current server values, so the check
        // follows whatever counts the catalogue holds.
        for (text in listOf("何鳳儀 · 經典粵曲", "中級", "👁 ${song(4)["views"]}  ❤ ${song(4)["likes"]}")) waitFor(text)
        buttons[1].performClick()
        // Robolectric records started activities instead of running them, so the video button's
        // intent is read back from the application shadow.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://media-host.example/videos/4.mp4", intent.action to intent.dataString)

        page.close()
        ActivityScenario.launch(MainActivity::class.java)
        openSong("荷花香")
        waitFor("暫無歌詞")
        // A guest who wants to sing along is sent to login.
        SessionManager.markLoggedOut()
        rule.onNodeWithText("立即跟唱").performClick()
        waitFor("未有帳號？立即註冊")
    }

    @Test
    fun anUnknownSongSaysItIsNotFound() {
        ActivityScenario.launch(MainActivity::class.java).onActivity {
            val vm = ViewModelProvider(it)[PlayerViewModel::class.java]
            // The screen is set as the activity's whole content, outside navigation, so the
            // PlayerViewModel is supplied through LocalPlayerViewModel by hand; id 999 is one the
            // catalogue does not have.
            it.setContent { CompositionLocalProvider(LocalPlayerViewModel provides vm) { SongDetailScreen(999, rememberNavController()) } }
        }
        waitFor("找不到歌曲 #999")
    }

    @Test
    fun theHeartIsOneFavouriteOnTheDeviceAndTheServerAndSurvivesARestart() {
        val first = ActivityScenario.launch(MainActivity::class.java)
        // Registered once Home shows: the start's session check is done by then.
        waitFor("今日推薦")
        // The nanoTime suffix gives each run a new username, so registering does not clash with
        // users already on the shared server.
        val name = "fan${System.nanoTime()}"
        val auth = AuthViewModel(app)
        auth.register(name, "", "secret99")
        rule.waitUntil(15_000) { auth.state.value.success }
        val user = server.users.values.first { it.username == name }
        // Likes and local favourites are captured before the heart is pressed, so the assertions
        // below are relative to them rather than to fixed values.
        val likes = song(4)["likes"].asInt
        val before = localFavourites()

        openSong("鳳閣恩仇未了情")[2].performClick()
        // The server records the favourite under the new user's id; orEmpty covers the time before
        // that user has any favourites entry.
        rule.waitUntil(10_000) { server.favorites[user.id].orEmpty().contains(4) }
        // Local favourites are kept as strings, so song 4 appears as "4" added to the earlier set.
        assertEquals(before + "4", localFavourites())
        assertEquals(likes + 1, song(4)["likes"].asInt)

        // After closing and relaunching, the heart must still read as favourited: the next press
        // removes the favourite instead of adding it again.
        first.close()
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("今日推薦")
        // The first scrollable list on Home is scrolled down to the 收藏榜 section and back to the
        // top before the song is opened again.
        val feed = rule.onAllNodes(hasScrollToIndexAction()).onFirst()
        feed.performScrollToNode(hasText("收藏榜", substring = true))
        feed.performScrollToIndex(0)
        openSong("鳳閣恩仇未了情")[2].performClick()
        // The second press unlikes: the server's set empties, local favourites return to the
        // captured set and the like count drops back by one.
        rule.waitUntil(10_000) { server.favorites[user.id].orEmpty().isEmpty() }
        assertEquals(before, localFavourites())
        assertEquals(likes, song(4)["likes"].asInt)
    }
}
