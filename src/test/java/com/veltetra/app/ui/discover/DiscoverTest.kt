/*
 * Checks the discover hub, the articles and the artist pages of MainActivity against the
 * in-process test server. start points the app at the server, launches the activity and waits for
 * Home. tap scrolls the first scrollable list, or the one sideways row when inRow is set, until
 * the target is in the tree, and then clicks it. The last test also mounts ArticleScreen on its
 * own, with an id that matches no article.
 */
package com.veltetra.app.ui.discover

import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsProperties.HorizontalScrollAxisRange
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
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
class DiscoverTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun start() = TestServer.use().let { ActivityScenario.launch(MainActivity::class.java) }.also {
        waitFor("今日推薦")
    }

    /** Scrolls the page's list (or its one sideways row) until [target] shows, then taps it. */
    private fun tap(target: SemanticsMatcher, inRow: Boolean = false) {
        // onFirst takes the first container with a scroll-to-node action in tree order. For a row,
        // the node must have both that action and a horizontal scroll range, and onNode fails if
        // more than one node qualifies.
        val list = if (!inRow) rule.onAllNodes(hasScrollToNodeAction()).onFirst()
            else rule.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(HorizontalScrollAxisRange))
        // Scrolling comes first because rule.onNode only finds nodes that are already in the
        // semantics tree.
        list.performScrollToNode(target)
        rule.onNode(target).performClick()
    }

    private fun tap(text: String, inRow: Boolean = false) = tap(hasText(text), inRow)

    private fun tabs(label: String) = rule.onNodeWithText(label).performClick()

    @Test
    fun theHubListsTheArticlesTheArtistsAndTheGlossary() {
        start()
        tabs("發現")
        for (title in listOf("何謂「羅賦仙腔」？", "「紅船」入粵曲的時代印記", "中秋賞月曲介紹", "粵曲常用術語")) {
            // assertExists only needs each title to be in the tree; it does not need it to be
            // visible.
            rule.onNodeWithText(title).assertExists()
        }
        rule.onNodeWithText("薛覺先").assertExists()
        // Scrolling to 工尺譜 brings that part of the glossary into the tree before 拖腔 is checked.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("工尺譜"))
        rule.onNodeWithText("拖腔").assertExists()
    }

    @Test
    fun articlesOpenFromHomeTheHubAndTheGlossaryAndAnUnknownIdSaysSo() {
        val scenario = start()
        tap("中秋賞月曲介紹")
        waitFor("聽唱對照")
        rule.onNodeWithContentDescription("返回").performClick()
        tabs("發現")
        tap("「紅船」入粵曲的時代印記")
        waitFor("紅船是甚麼")
        rule.onNodeWithContentDescription("返回").performClick()
        tap("睇晒術語解釋 →")
        waitFor("以「合士上尺工」等字記音嘅傳統樂譜。")

        // setContent replaces MainActivity's content with ArticleScreen alone, given an id no
        // article has and a back callback that does nothing.
        scenario.onActivity { it.setContent { ArticleScreen("no-such-article") {} } }
        waitFor("搵唔到呢篇文章")
    }

    @Test
    fun artistPagesMarkTheWorksInTheCatalogueAndOpenOne() {
        start()
        // A Home chip names a catalogue singer without a profile: their catalogue songs are the works.
        tap(hasText("梁韻笙") and hasText("粵曲名家"))
        waitFor("牡丹亭驚夢之幽媾")
        // Exactly three works of this singer must be marked playable; assertCountEquals fails on
        // any other number.
        rule.onAllNodesWithText("可播放").assertCountEquals(3)
        rule.onNodeWithContentDescription("返回").performClick()

        tabs("發現")
        // Artist entries on the hub sit in the sideways row, so inRow scrolls that row instead of
        // the page.
        tap("白雪仙", inRow = true)
        waitFor("1928– · 花旦 · 仙腔")
        rule.onNodeWithText("再世紅梅記").assertExists()
        // On this artist page only one work carries the playable mark.
        rule.onAllNodesWithText("可播放").assertCountEquals(1)
        // Tapping the work must open its catalogue song, which is recognised by the song's title.
        rule.onNodeWithText("帝女花").performClick()
        waitFor("帝女花之香夭")
    }
}
