/*
 * Shows one knowledge article, looked up by id in the static CantonContent list, inside the
 * DiscoverPage frame that the other discover screens share. ArticleScreen finds the article, then
 * hands DiscoverPage a content lambda that receives the Scaffold's inner padding and must apply it
 * to whatever it draws. An unknown id shows an empty state instead of the list. DiscoverPage owns
 * only the top bar and background, and each caller supplies the body.
 */
package com.veltetra.app.ui.discover

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veltetra.app.data.content.CantonContent
import com.veltetra.app.ui.common.EmptyState
import com.veltetra.app.ui.theme.BrandGold

/** One knowledge article from [CantonContent]: title, subtitle and its sections in order. */
@Composable
fun ArticleScreen(articleId: String, onBack: () -> Unit) {
    // The lookup is a plain linear find with no remember, so it reruns on every recomposition. If
    // ids repeat, the first match wins, and null means no article has that id.
    val article = CantonContent.articles.find { it.id == articleId }
    DiscoverPage("粵曲知識", onBack) { padding ->
        if (article == null) {
            // The Scaffold padding is applied here as well; without it the empty state would sit
            // under the top bar.
            Box(Modifier.padding(padding)) { EmptyState("搵唔到呢篇文章") }
            // Returning from the content lambda skips the LazyColumn, so only the empty state is
            // drawn.
            return@DiscoverPage
        }
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
            // The header is one lazy item, so icon, title and subtitle scroll away together.
            item {
                Text(article.icon, fontSize = 36.sp)
                Text(article.title, color = MaterialTheme.colorScheme.onBackground, fontSize = 22.sp,
                    fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                Text(article.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
            // Each section is destructured into its first two components, heading and body. The
            // items have no key, so they are keyed by position and drawn in list order.
            items(article.sections) { (heading, body) ->
                Text(heading, Modifier.padding(top = 18.dp, bottom = 4.dp), color = BrandGold,
                    fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif)
                Text(body, color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp, lineHeight = 22.sp)
            }
        }
    }
}

/** The discover pages' frame: a serif top bar, with a back arrow when [onBack] is given. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DiscoverPage(title: String, onBack: (() -> Unit)?, content: @Composable (PaddingValues) -> Unit) {
    // Scaffold passes its inner padding to content, and every caller shown here applies it with
    // Modifier.padding.
    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = { Text(title, fontFamily = FontFamily.Serif) },
                navigationIcon = {
                    if (onBack != null) IconButton(onClick = onBack) {
                        // This is drawn only when onBack is non-null. DiscoverScreen passes null,
                        // so the tab's root page has no back arrow.
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
        content = content,
    )
}
