/*
 * Builds a text button, inset 8dp at the start, whose click sends the held NavController to the
 * article route for "terms". Its label is drawn by a file-private composable in BrandRed at 13sp.
 */
package com.veltetra.app.ui.discover

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.veltetra.app.ui.nav.Routes
import com.veltetra.app.ui.theme.BrandRed

/**
 * Trailing button item，navigate 去 terms article.
 */
internal class TermsButtonItem(
    private val navController: NavController,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Routes.article("terms") is the same route OpenTermsArticle opens, so both lead to the
        // same article.
        TextButton(
            onClick = { navController.navigate(Routes.article("terms")) },
            modifier = Modifier.padding(start = 8.dp),
        ) {
            TermsButtonLabel()
        }
    }
}

/**
 * Private at top level, so only code in this file can use this label.
 */
@Composable
private fun TermsButtonLabel() {
    Text("睇晒術語解釋 →", color = BrandRed, fontSize = 13.sp)
}
