package com.veltetra.app.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.veltetra.app.data.api.ApiConstants
import com.veltetra.app.ui.theme.BrandJade
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed

/** A spinner in the middle of the space it is given (first loads). */
@Composable
fun CenterLoading() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = BrandGold)
    }
}

/** Full-screen load failure: the message and a retry button. */
@Composable
fun ErrorRetry(message: String, onRetry: () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = BrandRed)) {
            Text("重試")
        }
    }
}

/** An empty list's message, centred; it may hold several lines. */
@Composable
fun EmptyState(message: String) {
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp,
            textAlign = TextAlign.Center)
    }
}

/**
 * A song's square cover of [size] dp: the title's first letter on a plain ground, with the cover
 * image ([imageUrl]) drawn over it through ApiConstants.mediaUrl when there is one. The letter
 * stays visible while the image loads or if it fails.
 */
@Composable
fun SongCoverPlaceholder(
    modifier: Modifier = Modifier,
    title: String,
    size: Int,
    imageUrl: String? = null,
) {
    val url = ApiConstants.mediaUrl(imageUrl)
    Box(
        modifier = modifier.size(size.dp).clip(RoundedCornerShape((size / 8).dp))
            .background(BrandRed.copy(alpha = 0.35f)),
        contentAlignment = Alignment.Center,
    ) {
        Text(title.firstOrNull()?.toString() ?: "曲", color = BrandGold, fontSize = (size / 3).sp,
            fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
        if (url != null) {
            AsyncImage(model = url, contentDescription = title, modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop)
        }
    }
}

/** A song's level (初級 / 中級 / 高級) as a small pill; a blank level shows nothing. */
@Composable
fun DifficultyChip(difficulty: String) {
    if (difficulty.isBlank()) return
    val color = when (difficulty) {
        "初級" -> BrandJade
        "高級" -> BrandRed
        else -> BrandGold
    }
    Surface(shape = RoundedCornerShape(50), color = color.copy(alpha = 0.18f), contentColor = color) {
        Text(difficulty, Modifier.padding(horizontal = 8.dp, vertical = 2.dp), fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold)
    }
}

/** Milliseconds as m:ss (61_000 → "1:01"); negative values read as 0:00. */
fun formatMs(ms: Long): String {
    val sec = ms.coerceAtLeast(0L) / 1000
    return "%d:%02d".format(sec / 60, sec % 60)
}
