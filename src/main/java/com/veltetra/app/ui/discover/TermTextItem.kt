/*
 * Shows one CantonTerm as compact serif text, displaying only its term field. The term is fixed at
 * construction, and invoke reads it on each composition.
 */
package com.veltetra.app.ui.discover

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.veltetra.app.data.content.CantonTerm

internal class TermTextItem(
    private val term: CantonTerm,
) {
    @Composable
    operator fun invoke() {
        // No color is passed, so Text falls back to the surrounding content color, and the 8dp by
        // 3dp padding keeps each chip-like entry tight.
        Text(
            text = term.term,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = FontFamily.Serif,
        )
    }
}
