/*
 * Sets the app's Material 3 look: a fixed brand palette, a dark and a light color scheme, and one
 * serif-headed type scale, which CantonTheme passes to MaterialTheme for everything composed in
 * content. The dark scheme is built from the Brand values, so editing one changes both the screens
 * that reference it directly and the matching dark Material role. The light scheme shares only
 * BrandRed and BrandJade. Screens that read Brand values or their aliases directly keep those
 * colors whichever scheme is active.
 */
package com.veltetra.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// ========== 中国风配色 ==========
// 基调：深色为默认主题，浅色为可选；主色金 BrandGold，辅色品牌红 BrandRed。

// Brand palette（品牌色，应用层直接引用）
val BrandRed = Color(0xFFC8102E)           // 广绣红 辅色
/**
 * Used only as the dark scheme's secondaryContainer.
 */
val BrandRedDeep = Color(0xFF8E0E22)       // 深红
/**
 * Dark primary only; the light primary is a separate literal, so changing this leaves the light
 * theme untouched.
 */
val BrandGold = Color(0xFFE8B73C)          // 月白金 主色
val BrandGoldSoft = Color(0xFFF3D488)      // 浅金
/**
 * Dark onPrimary, the content color drawn over BrandGold.
 */
val BrandInk = Color(0xFF0E0B14)           // 深墨
/**
 * Tertiary in both schemes, so a change here shows in light and dark alike.
 */
val BrandJade = Color(0xFF2FA98C)          // 翠青 辅助色
/**
 * Dark background; BrandSurface and BrandSurfaceVariant below fill the dark surface roles, and the
 * variant also serves as primaryContainer.
 */
val BrandBg = Color(0xFF120A0C)            // 深色背景
val BrandSurface = Color(0xFF1C1216)       // 深色表面
val BrandSurfaceVariant = Color(0xFF2A1B20)// 深色表面加强
/**
 * Dark outline role.
 */
val BrandLine = Color(0xFF3D2A30)          // 分割线
/**
 * Dark onBackground, onSurface and onPrimaryContainer all resolve to this value.
 */
val BrandText = Color(0xFFF5EFE6)          // 主文字
/**
 * Dark onSurfaceVariant.
 */
val BrandTextMuted = Color(0xFFB3A49B)     // 次文字

// Other names the screens use for the palette above
val BgCard = BrandSurface
/**
 * These aliases are the same Color values rather than lookups into MaterialTheme.colorScheme.
 * TextMain therefore stays BrandText even when CantonTheme is given isDark = false.
 */
val TextMain = BrandText
val TextDim = BrandTextMuted

// ---- 深色主题（默认）----
private val DarkColors: ColorScheme = darkColorScheme(
    primary = BrandGold,
    onPrimary = BrandInk,
    primaryContainer = BrandSurfaceVariant,
    onPrimaryContainer = BrandText,

    secondary = BrandRed,
    onSecondary = Color.White,
    secondaryContainer = BrandRedDeep,
    onSecondaryContainer = Color.White,

    tertiary = BrandJade,
    onTertiary = Color.White,

    background = BrandBg,
    onBackground = BrandText,
    surface = BrandSurface,
    onSurface = BrandText,
    surfaceVariant = BrandSurfaceVariant,
    onSurfaceVariant = BrandTextMuted,

    error = Color(0xFFFFB4AB),
    onError = Color(0xFF690005),
    outline = BrandLine
)

// ---- 浅色主题（保留可切换）----
private val LightColors: ColorScheme = lightColorScheme(
    primary = Color(0xFF8A5F00),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFFFE08A),
    onPrimaryContainer = Color(0xFF2A1D00),

    secondary = BrandRed,
    onSecondary = Color.White,
    secondaryContainer = Color(0xFFFFD9DC),
    onSecondaryContainer = Color(0xFF3F000D),

    tertiary = BrandJade,
    onTertiary = Color.White,

    background = Color(0xFFFBF6EE),
    onBackground = Color(0xFF221A1C),
    surface = Color(0xFFFFFBF4),
    onSurface = Color(0xFF221A1C),
    surfaceVariant = Color(0xFFF2E8DC),
    onSurfaceVariant = Color(0xFF7A6A5E),

    error = Color(0xFFBA1A1A),
    onError = Color.White,
    outline = Color(0xFFC8BCAC)
)

// ========== 字体系统 ==========
val CantonTypography = Typography(
    headlineLarge = TextStyle(
        fontSize = 32.sp, fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif, lineHeight = 40.sp
    ),
    headlineMedium = TextStyle(
        fontSize = 26.sp, fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Serif, lineHeight = 34.sp
    ),
    titleLarge = TextStyle(
        fontSize = 22.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Serif, lineHeight = 28.sp
    ),
    titleMedium = TextStyle(
        fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Serif, lineHeight = 24.sp
    ),
    titleSmall = TextStyle(
        fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Default, lineHeight = 22.sp
    ),
    bodyLarge = TextStyle(
        fontSize = 16.sp, fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default, lineHeight = 24.sp
    ),
    bodyMedium = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default, lineHeight = 20.sp
    ),
    bodySmall = TextStyle(
        fontSize = 12.sp, fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default, lineHeight = 16.sp
    ),
    labelLarge = TextStyle(
        fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Default, lineHeight = 20.sp
    ),
    labelMedium = TextStyle(
        fontSize = 12.sp, fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Default, lineHeight = 16.sp
    ),
    labelSmall = TextStyle(
        fontSize = 11.sp, fontWeight = FontWeight.Medium,
        fontFamily = FontFamily.Default, lineHeight = 14.sp
    )
)

/**
 * isDark defaults to true, so the dark scheme applies whatever the system setting is unless the
 * caller passes a value such as isSystemInDarkTheme().
 */
@Composable
fun CantonTheme(
    isDark: Boolean = true,
    content: @Composable () -> Unit
) {
    // Only the color scheme depends on isDark: true selects DarkColors and false selects
    // LightColors. Typography is CantonTypography in both cases, and shapes keep MaterialTheme's
    // default. Content reads the chosen values through MaterialTheme.colorScheme and
    // MaterialTheme.typography.
    MaterialTheme(
        colorScheme = if (isDark) DarkColors else LightColors,
        typography = CantonTypography,
        content = content
    )
}
