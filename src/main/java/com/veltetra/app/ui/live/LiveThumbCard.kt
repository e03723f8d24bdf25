/*
 * Provides the pieces of a live-stream grid card: the card itself, a loading placeholder with the
 * same outer shape, and a price formatter. The card takes every value already formatted except
 * viewers, so callers choose the emoji, aspect ratio and price text. formatPrice is one way to
 * turn a number into that price text. The skeleton's cover is fixed at 16:9, so its height matches
 * a real card only when callers pass that ratio.
 */
package com.veltetra.app.ui.live

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.veltetra.app.ui.theme.BgCard
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed
import com.veltetra.app.ui.theme.TextDim
import com.veltetra.app.ui.theme.TextMain

/** 直播間卡：封面（冇封面就顯示 emoji）、觀看人數、標題、主播、票價。 */
@Composable
internal fun LiveThumbCard(
    emoji: String,
    ratio: Float,
    title: String,
    subtitle: String,
    viewers: Int,
    price: String,
    coverUrl: String?,
    onClick: () -> Unit,
) {
    // The clip comes before background and clickable, so both the fill and the ripple stay inside
    // the rounded corners.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(BgCard).clickable(onClick = onClick),
    ) {
        // The black box sets the cover height from the card width: ratio 0.75 on a 200 dp wide
        // card gives about 267 dp. The ratio must be positive, because aspectRatio rejects zero or
        // less.
        Box(Modifier.fillMaxWidth().aspectRatio(ratio).background(Color.Black), contentAlignment = Alignment.Center) {
            // An empty but non-null URL still goes to AsyncImage rather than showing the emoji.
            if (coverUrl != null) {
                AsyncImage(model = coverUrl, contentDescription = title, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
            } else {
                Text(emoji, fontSize = 40.sp)
            }
            // Drawn after the cover inside the Box, the viewer badge sits on top at the top-left.
            // The padding before background leaves an 8 dp margin, and the padding after it pads
            // the text inside the red pill.
            Text(
                "🔴 $viewers",
                modifier = Modifier.align(Alignment.TopStart).padding(8.dp)
                    .background(BrandRed, RoundedCornerShape(6.dp)).padding(horizontal = 6.dp, vertical = 2.dp),
                color = Color.White, fontSize = 11.sp,
            )
        }
        Row(Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives title and subtitle the width left over after the price, so a long
            // title ends in an ellipsis instead of pushing the price out.
            Column(Modifier.weight(1f)) {
                Text(title, color = TextMain, fontFamily = FontFamily.Serif, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The subtitle is cut at one line with no ellipsis.
                Text(subtitle, color = TextDim, fontSize = 12.sp, maxLines = 1)
            }
            Text(price, color = BrandGold, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** 載入中嘅佔位卡。 */
@Composable
internal fun LiveThumbSkeleton() {
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(BgCard)) {
        // Two tinted boxes stand in for the cover and the title line, and the spacer adds the
        // bottom gap.
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(TextDim.copy(alpha = 0.15f)))
        Box(Modifier.padding(10.dp).width(160.dp).height(14.dp).background(TextDim.copy(alpha = 0.2f)))
        Spacer(Modifier.height(4.dp))
    }
}

/** 票價：整數唔顯示小數（0 → "0"，12.5 → "12.50"）。 */
internal fun Number.formatPrice(): String =
    if (toDouble() % 1.0 == 0.0) toLong().toString() else String.format(java.util.Locale.US, "%.2f", toDouble())
