/*
 * Renders one chat bubble from the message list at index. User messages show the question on gold
 * at the end of the row; others show the answer on surface variant at the start.
 */
package com.veltetra.app.ui.ai

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veltetra.app.ui.theme.BrandGold

@Composable
internal fun LazyItemScope.ChatItemRow(
    index: Int,
    messages: MutableState<List<ChatItem>>,
) {
    // The index must be within messages, or the list lookup throws.
    val m = messages.value[index]
    // The Row fills the width, so horizontalArrangement is what pushes the bubble to either side.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = if (m.isUser) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        val bg = if (m.isUser) BrandGold.copy(alpha = 0.85f) else MaterialTheme.colorScheme.surfaceVariant
        // Only the bottom corner on the speaker's side is 4dp. For example, a user bubble gets
        // bottomEnd 4dp and bottomStart 14dp.
        val shape =
            RoundedCornerShape(
                topStart = 14.dp,
                topEnd = 14.dp,
                bottomStart = if (m.isUser) 14.dp else 4.dp,
                bottomEnd = if (m.isUser) 4.dp else 14.dp,
            )
        // The 300dp cap makes long messages wrap instead of spanning the full row.
        Surface(modifier = Modifier.widthIn(max = 300.dp), shape = shape, color = bg) {
            Text(
                text = if (m.isUser) m.question else m.answer,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
                fontSize = 14.sp,
                lineHeight = 20.sp,
            )
        }
    }
}
