/*
 * Adds one lazy-list item to the home feed: a knowledge section title whose action opens the
 * discover route, above a horizontal row of article cards that each open their own article route.
 */
package com.veltetra.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.veltetra.app.data.content.CantonContent
import com.veltetra.app.ui.nav.Routes

/** 知識：文章卡 */
internal fun LazyListScope.KnowledgeSectionItem(navController: NavController) {
    item {
        SectionTitle(
            "\uD83D\uDCDA 粵曲知識",            // 📚
            "聽曲之外 識多啲",
            onAction = { navController.navigate("discover") },
        )
        // 只顯示前 3 篇文章
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Only the first three articles are shown, or fewer if the list is shorter; each
            // article id is used as the item key, so these ids must be unique.
            items(CantonContent.articles.take(3), key = { it.id }) { article ->
                KnowledgeCard(article.icon, article.title, article.subtitle) {
                    navController.navigate(Routes.article(article.id))
                }
            }
        }
    }
}
