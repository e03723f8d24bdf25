/*
 * Walks the song catalogue tab of MainActivity against the in-process test server. The tab becomes
 * selected, the search field and the category chips filter the list, a search with no match shows
 * the empty message, and tapping a row opens that song. waitFor takes an optional text that must
 * be gone, so each step waits until the list has gained the expected row and dropped a row from
 * the state before it.
 */
package com.veltetra.app.ui.canton

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.veltetra.app.MainActivity
import com.veltetra.app.TestServer
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CantonTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun shows(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /**
     * Both conditions are checked on each poll, up to 20 s. A screen that shows the new text but
     * still has the old list keeps the wait going.
     */
    private fun waitFor(text: String, absent: String? = null) = rule.waitUntil(20_000) {
        shows(text) && (absent == null || !shows(absent))
    }

    @Test
    fun theTabsListTheCatalogueTheSearchFiltersAndARowOpensTheSong() {
        TestServer.use()
        ActivityScenario.launch(MainActivity::class.java)
        waitFor("今日推薦")
        // Combining hasText with isSelectable separates the tab from any other node with the same
        // label.
        val tab = rule.onNode(hasText("唱粵曲") and isSelectable())
        tab.performClick()
        tab.assertIsSelected()
        waitFor("帝女花之香夭", absent = "分飛燕")
        // The one editable node on the page is the search box. performTextReplacement replaces its
        // whole content for each query instead of appending to it.
        val search = rule.onNode(hasSetTextAction())
        search.performTextReplacement("何鳳儀")
        waitFor("鳳閣恩仇未了情", absent = "帝女花之香夭")
        rule.onNodeWithText("流行").performClick()
        waitFor("禪院鐘聲", absent = "分飛燕")
        rule.onNodeWithText("名伶").performClick()
        waitFor("2 首", absent = "梁韻笙")
        rule.onNodeWithText("流派").performClick()
        waitFor("🎬 時代曲", absent = "🕯 南音")

        rule.onNodeWithText("經典").performClick()
        search.performTextReplacement("冇呢首歌")
        waitFor("沒有符合的歌曲")
        search.performTextReplacement("鳳閣")
        waitFor("鳳閣恩仇未了情")
        rule.onNodeWithText("鳳閣恩仇未了情").performClick()
        waitFor("何鳳儀 · 經典粵曲")
    }
}
