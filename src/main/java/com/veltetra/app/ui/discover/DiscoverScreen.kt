/*
 * Lays out the discover tab as one LazyColumn inside DiscoverPage with no back arrow. It holds a
 * heading, one tappable row per CantonContent article, the artists row, the glossary of terms and
 * a final button item. Article rows and artist chips navigate by route strings from Routes, so
 * this screen only builds routes and leaves the target screens to the nav graph. Keys and content
 * types for the article rows come from index-based lookups over the same articles list that the
 * rows index into.
 */
package com.veltetra.app.ui.discover

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.data.content.CantonArticle
import com.veltetra.app.data.content.CantonContent
import com.veltetra.app.data.content.FamousArtist
import com.veltetra.app.ui.home.ArtistChip
import com.veltetra.app.ui.home.SectionTitle
import com.veltetra.app.ui.nav.Routes

/** The discover tab: the knowledge articles, the artists row and the glossary. */
@Composable
fun DiscoverScreen(navController: NavController) {
    val articles = CantonContent.articles
    // The cast assumes every entry in articles is a CantonArticle. The rows and this lookup share
    // the same indices, so row i and key i describe the same article.
    val articleKey = ItemKeyAt({ (it as CantonArticle).id }, articles)
    DiscoverPage("發現", onBack = null) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize()) {
            item {
                Text("📚 粵曲知識", Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp),
                    color = MaterialTheme.colorScheme.onBackground, fontSize = 17.sp,
                    fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            }
            // LazyColumn keys must be non-null and unique. The !! throws a NullPointerException if
            // the lookup gives null for an index.
            items(articles.size, key = { articleKey(it)!! },
                contentType = ItemTypeAt(NullContentType, articles)) { i ->
                ArticleRow(articles[i]) { navController.navigate(Routes.article(articles[i].id)) }
            }
            item { ArtistsRowItem(navController)(this) }
            item {
                SectionTitle("📖 粵曲術語", "聽曲常見字眼", onAction = OpenTermsArticle(navController))
                FlowRow(Modifier.padding(horizontal = 8.dp)) {
                    // Terms wrap across lines in the FlowRow. Each TermTextItem is built for one
                    // term and invoked at once.
                    CantonContent.terms.forEach { TermTextItem(it)() }
                }
            }
            item { TermsButtonItem(navController)(this) }
        }
    }
}

/** An artist in the hub's row; a tap opens the artist's page. */
@Composable
internal fun ArtistCard(artist: FamousArtist, navController: NavController) {
    // The route carries the artist's name, which ArtistScreen then matches exactly against
    // CantonContent and the catalogue.
    ArtistChip(artist.name, artist.role, onClick = { navController.navigate(Routes.artist(artist.name)) })
}

/**
 * One article card. The clip comes before clickable, so the ripple stays inside the rounded
 * corners, and Surface's shape draws the same 12 dp corners for the fill.
 */
@Composable
private fun ArticleRow(article: CantonArticle, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp)
            .clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(article.icon, fontSize = 24.sp)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(article.title, color = MaterialTheme.colorScheme.onBackground, fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif)
                Text(article.subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
            }
        }
    }
}
