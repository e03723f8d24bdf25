/*
 * Three composable lambdas kept as values, so they can be passed wherever a @Composable () -> Unit
 * slot is expected without a named function. Each one reads the theme colors only when it is
 * invoked inside composition.
 */
package com.veltetra.app.ui.membership

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veltetra.app.ui.theme.BrandGold

/**
 * Gold refresh icon; its content description gives screen readers a label for the icon.
 */
internal val refreshIcon =
    @Composable {
        Icon(
            imageVector = Icons.Default.Refresh,
            contentDescription = "刷新狀態",
            tint = BrandGold,
        )
    }

internal val membershipTitle =
    @Composable {
        Text(text = "\u5c0a\u4eab\u6703\u54e1", color = MaterialTheme.colorScheme.onBackground, fontFamily = FontFamily.Serif)
    }

/**
 * The padding sits inside the text, so any background a caller wraps around it surrounds the
 * padded label. Its onPrimary color is the Material contrast color for primary surfaces.
 */
internal val popularBadge =
    @Composable {
        Text(
            text = "\u6700\u53d7\u6b61\u8fce",
            modifier =
                Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            fontSize = 10.sp,
        )
    }
