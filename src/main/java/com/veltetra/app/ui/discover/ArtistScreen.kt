/*
 * Builds an artist's page from two sources: the static profile in CantonContent, when one matches
 * the name exactly, and the song catalogue from SongRepository. The catalogue starts from whatever
 * peek() already holds and is replaced once getSongs() succeeds, so the works list can fill in
 * after the first frame. The works titles, the loaded songs and the NavController go to
 * ArtistSongItem as the item content. ArtistSongKey and ArtistSongContentType map each index to a
 * key and a content type.
 */
package com.veltetra.app.ui.discover

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.data.content.CantonContent
import com.veltetra.app.data.repo.SongRepository
import com.veltetra.app.ui.theme.BrandGold

/**
 * An artist's page: years, role, school and intro from [CantonContent], then the works, each
 * matched against the catalogue. A singer without a profile there (Home's chips come from the
 * catalogue) lists their catalogue songs as works.
 */
@Composable
fun ArtistScreen(artistName: String, navController: NavController, onBack: () -> Unit) {
    val artist = CantonContent.artists.find { it.name == artistName }
    // peek() may give null, which orEmpty turns into an empty list, so the first frame can show no
    // works for a singer without a profile.
    var songs by remember { mutableStateOf(SongRepository.peek().orEmpty()) }
    // Keyed on Unit, the fetch runs once each time the screen enters composition. Only onSuccess
    // writes, so a failure keeps the peeked list.
    LaunchedEffect(Unit) { SongRepository.getSongs().onSuccess { songs = it } }
    // When artist?.works is non-null it is used as it stands. Otherwise works are the distinct
    // titles of catalogue songs whose artist equals the name exactly, so two songs titled the same
    // give one work.
    val works = artist?.works ?: songs.filter { it.artist == artistName }.map { it.title }.distinct()
    DiscoverPage("名伶資料", onBack) { padding ->
        LazyColumn(Modifier.padding(padding).fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
            item {
                Text(artistName, color = MaterialTheme.colorScheme.onBackground, fontSize = 24.sp,
                    fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                // Years, role, school and intro appear only with a profile; a catalogue-only
                // singer gets just the name and works.
                if (artist != null) {
                    Text("${artist.years} · ${artist.role} · ${artist.school}", color = BrandGold, fontSize = 13.sp)
                    Text(artist.intro, Modifier.padding(top = 10.dp), color = MaterialTheme.colorScheme.onBackground,
                        fontSize = 14.sp, lineHeight = 22.sp)
                }
                Text("🎼 代表作", Modifier.padding(top = 20.dp, bottom = 6.dp), color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 16.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif)
                // The placeholder shows whenever both sources gave nothing, including before
                // getSongs() returns.
                if (works.isEmpty()) Text("暫無作品資料", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
            // The count is works.size, so the key, content-type and item lambdas all receive
            // indices in 0 until works.size. ArtistSongNullContentType, passed as the content-type
            // function, returns null for every item.
            items(works.size, key = ArtistSongKey({ it }, works),
                contentType = ArtistSongContentType(::ArtistSongNullContentType, works),
                itemContent = ArtistSongItem(works, songs, navController))
        }
    }
}
