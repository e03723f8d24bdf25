/*
 * Renders one of three fixed text pages in a single scrollable screen whose top bar has a back
 * button wired to the caller's callback. AboutScreen picks the page body from contentKey. Each
 * body is a flat sequence of a title Text, sectionHeading calls and bodyText calls, which Compose
 * stacks top to bottom inside the shared Column. Because sectionHeading and bodyText hold the
 * heading and paragraph styling, editing either one restyles all three pages at once. The only
 * state kept is the remembered scroll position.
 */
package com.veltetra.app.ui.about

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import com.veltetra.app.ui.theme.BrandGold

/**
 * Static content screen for the about, privacy and support pages, chosen by [contentKey].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(
    onNavigateBack: () -> Unit,
    title: String = "關於粵曲雅集",
    contentKey: String = "about"
) {
    // Scaffold passes its top-bar insets into the content lambda as padding. The Column applies
    // that padding before its own 16 dp, so the text starts below the bar rather than under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(title, color = MaterialTheme.colorScheme.onBackground, fontFamily = FontFamily.Serif)
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = MaterialTheme.colorScheme.onBackground)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface)
            )
        }
    ) { padding ->
        Column(
            Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
        ) {
            // Any key other than "privacy" or "support" falls through to AboutContent, including
            // the default "about" and any misspelled value. An unrecognised key therefore still
            // shows a full page instead of an empty one.
            when (contentKey) {
                "privacy" -> PrivacyContent()
                "support" -> SupportContent()
                else -> AboutContent()
            }
            // Adds 40 dp of empty scrollable space after the last paragraph of whichever page is
            // shown.
            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * Heading style shared by all pages: gold, serif, semi-bold. Its padding is 14 dp above and only 6
 * dp below, so each heading sits closer to the paragraph it introduces than to the one before it.
 */
@Composable
private fun sectionHeading(text: String) {
    Text(
        text,
        color = BrandGold,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Serif,
        modifier = Modifier.padding(top = 14.dp, bottom = 6.dp)
    )
}

/**
 * Paragraph style. The text uses the theme's onBackground at 92% alpha, a little softer than the
 * page titles. A 22 sp line height on 14 sp text gives wrapped lines a ratio of about 1.57.
 */
@Composable
private fun bodyText(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.92f),
        fontSize = 14.sp,
        lineHeight = 22.sp,
        modifier = Modifier.padding(bottom = 6.dp)
    )
}

/**
 * Help page body: a 20 sp bold title, then one heading and one bodyText block per topic.
 */
@Composable
private fun SupportContent() {
    Text("有咩可以幫到你？", color = MaterialTheme.colorScheme.onBackground, fontSize = 20.sp,
        fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
    // An empty bodyText works as a spacer. It still measures one line of text plus its 6 dp bottom
    // padding, and the other two pages use the same step after their titles.
    bodyText("")

    sectionHeading("🎵 播放同額度")
    // The raw string opens with a newline and closes on a line of only spaces, and trimIndent
    // drops both of those blank lines. The list lines start at column zero, so the common indent
    // is 0 and their text stays exactly as written.
    bodyText("""
· 免費會員：每日 50 首試聽 ＋ 3 次唱K伴奏，每日零點重置
· 知音 / 名伶會員：無限播放、無限唱K
· 播放時拖動進度條唔會重複扣減額度
    """.trimIndent())

    sectionHeading("🎤 唱K玩法")
    bodyText("""
1. 去「我要K歌」揀一首有「伴奏」標籤嘅曲
2. 撳右邊播放掣，系統會播伴奏並自動開歌詞全屏
3. 播放器入面可以隨時撳「伴奏」chip 切返原唱對照學習
4. 唱完可以去 AI 老師度錄音評分
    """.trimIndent())

    sectionHeading("📡 點樣開直播")
    bodyText("""
1. 去「直播廳」撳右下角「開台」
2. 用 OBS / Streamlabs / LarixBroadcaster 等推流 App
3. Server 填 rtmp://203.0.113.10:1935/live
4. 串流金鑰填開台時顯示嘅金鑰
5. 撳開始推流，觀眾就喺直播廳睇到你
    """.trimIndent())

    sectionHeading("👥 曲友圈子")
    bodyText("支援發文字帖，仲可以附圖片或者短片（最長約 60 秒），同其他曲友交流唱曲心得。")

    sectionHeading("🤖 AI 老師陪練")
    bodyText("""
兩個功能：
· 問答：問任何粵曲問題（曲詞、唱腔、行當…）
· 評分：跟住伴奏錄一段音，AI 由音準、節奏、感情、咬字四方面評分俾建議
    """.trimIndent())

    sectionHeading("📅 活動聚會")
    bodyText("撳右下角「＋」發起私伙局、曲藝社活動或者比賽，揀日子時間用日曆選擇器就得。其他曲友可以一鍵報名。")

    sectionHeading("📞 聯絡我哋")
    bodyText("""
App 內：設定 → 意見反饋
電郵：support@music-app.example
一般 24 小時內回覆
    """.trimIndent())

    sectionHeading("❓ 常見問題")
    // trimIndent removes only the leading and trailing blank lines. The empty lines between
    // question-and-answer pairs survive, so each pair renders separated by a blank line.
    bodyText("""
Q：播唔到歌？
A：免費額度用晒會提示，聽日再嚟或者升級會員。

Q：伴奏效果有人聲殘留？
A：伴奏由原曲消人聲生成，合唱部分可能有輕微殘留，屬正常。

Q：直播點解黑屏？
A：流主可能未開始推流，稍等一陣或者退出重入。
    """.trimIndent())
}

/**
 * Privacy page, laid out like the help page but with an extra plain paragraph between the spacer
 * and the first heading.
 */
@Composable
private fun PrivacyContent() {
    Text("隱私條款", color = MaterialTheme.colorScheme.onBackground, fontSize = 20.sp,
        fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
    bodyText("")
    bodyText("最後更新：2026年8月23日")

    sectionHeading("一、我哋收集咩資料")
    bodyText("""
· 帳號資料：用戶名、電郵、密碼（加密存儲）
· 使用記錄：播放歷史、收藏、唱K次數（用嚟計算每日額度）
· 你主動發佈嘅內容：帖子、評論、活動、直播標題
· 如你使用 AI 評分功能：你上傳嘅錄音只用作即時分析，分析完成後即時刪除，唔會保存
    """.trimIndent())

    sectionHeading("二、資料點樣用")
    bodyText("""
· 提供核心功能：播放、唱K、社群、直播
· 統計每日額度同會員權益
· 改善產品體驗
我哋唔會將你嘅個人資料出售畀任何第三方。
    """.trimIndent())

    sectionHeading("三、支付資料")
    bodyText("所有付款由外部持牌支付服務商（V4Upay）處理。本 App 唔會接觸、收集或儲存你嘅銀行卡、支付寶、微信支付等支付工具資料。")

    sectionHeading("四、權限使用說明")
    bodyText("""
· 麥克風：僅喺你使用 AI 評分錄音時使用，唔會背景收音
· 相簿／相機：僅喺你主動選擇圖片或影片發帖時使用
· 通知：用嚟顯示播放控制通知欄，可以喺系統設定關閉
· 網絡：串流音樂同同步社群內容必須
    """.trimIndent())

    sectionHeading("五、資料安全")
    bodyText("""
· 全站 HTTPS 加密傳輸
· 密碼以不可逆雜湊形式儲存
· 伺服器定期備份，設有防火牆
    """.trimIndent())

    sectionHeading("六、兒童隱私")
    bodyText("本服務唔面向13歲以下兒童。如發現有兒童帳號，我哋會刪除相關資料。")

    sectionHeading("七、你嘅權利")
    bodyText("""
你可以隨時：
· 喺「我的→設定」修改個人資料
· 聯絡 support@music-app.example 要求導出或刪除帳號資料
· 刪除帳號後，個人資料會喺30日內徹底清除
    """.trimIndent())

    sectionHeading("八、條款更新")
    bodyText("如條款有重大變更，會喺 App 內公告。繼續使用即表示接受更新後嘅條款。")
}

/**
 * About page. Its title is larger, 24 sp instead of the 20 sp used on the other pages. A 13 sp
 * subtitle in onSurfaceVariant with 4 dp top padding follows, and then the empty spacer paragraph.
 */
@Composable
private fun AboutContent() {
    Text("粵曲雅集", color = MaterialTheme.colorScheme.onBackground, fontSize = 24.sp,
        fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
    Text("專屬你嘅粵曲文化音樂空間", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
    bodyText("")

    sectionHeading("🎼 我哋嘅使命")
    bodyText("粵曲係嶺南文化嘅瑰寶。我哋希望用現代科技，令呢門傳統藝術可以被更多人聽到、學到、愛上——無論你係資深戲迷定係初學者，呢度都係你嘅粵曲之家。")

    sectionHeading("✨ 功能亮點")
    bodyText("""
· 53 首經典粵曲，任劍輝、白雪仙、新馬師曾、紅線女等名伶名曲
· 真・唱K伴奏：每首歌都有伴奏版本，跟住唱
· AI 老師：問答＋錄音評分（音準／節奏／感情／咬字）
· 主題電台：六大頻道 24 小時連播
· 直播廳：開台演唱、教學直播
· 曲友圈子：圖文視頻交流
· 活動聚會：組局唱曲、私伙局報名
    """.trimIndent())

    sectionHeading("🎭 名伶致意")
    bodyText("感謝一代代粵劇名伶留低嘅藝術財富。本平台所有曲目版權屬原作者及所屬機構所有，僅作文化交流與學習用途。如有版權疑問請聯絡我們，會即刻處理。")

    sectionHeading("📱 版本資訊")
    bodyText("""
目前版本：3.1.0
官方網站：music-app.example/app
意見反饋：support@music-app.example
    """.trimIndent())

    sectionHeading("🙏 特別鳴謝")
    bodyText("每一位熱愛粵曲嘅你。有你哋支持，粵曲先至可以代代相傳。")
}
