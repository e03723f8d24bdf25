/*
 * Launches MainActivity against the in-process test server and checks the first screen. The
 * activity's manifest theme must be the starting theme, Home must appear within 20 seconds, and
 * the screen must show one title from SongRepository's current pick and a line ending in a song
 * count. Every text on the screen is printed to the console, and a PNG of the window is saved for
 * inspection.
 */
package com.veltetra.app

import android.graphics.Bitmap
import android.content.pm.PackageManager
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.core.view.drawToBitmap
import com.veltetra.app.data.repo.SongRepository
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start (README): the stand-in server, then MainActivity until Home shows; prints
 * the texts on the screen and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartTest {
    /**
     * This is set when the test object is built, before the rule launches MainActivity, so the app
     * reads the test server's URL at start.
     */
    private val server = TestServer.use()

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        val activity = rule.activity
        val info = activity.packageManager.getActivityInfo(activity.componentName, PackageManager.GET_META_DATA)
        assertEquals(R.style.Theme_Canton_Starting, info.themeResource)

        rule.waitUntil(20_000) { rule.onAllNodesWithText("今日推薦", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.waitForIdle()
        val texts = mutableListOf<String>()
        // Walks the unmerged tree depth-first, so texts that would be merged into a parent are
        // each collected separately.
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::collect)
        }
        collect(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("Screen of ${server.baseUrl}:\n" + texts.joinToString("\n"))
        File("target").mkdirs()
        File("target/start-screen.png").outputStream().use {
            activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        // The !! fails the test if the repository holds no pick. At least one screen text must
        // equal one of the pick's titles.
        val pick = SongRepository.peek()!!.map { it.title }
        assertTrue(texts.any { it in pick })
        // Matches a line such as "某某 · 12 首": any text, a middle dot with spaces, one or more
        // digits, then 首.
        assertTrue(texts.any { it.matches(Regex(".+ · [0-9]+ 首")) })
    }
}
