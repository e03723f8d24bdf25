package com.veltetra.app.ui.membership

/**
 * A paid membership tier: the membership page's cards and the upgrade prompt offer these.
 */
internal data class Tier(
    val key: String,
    val name: String,
    val icon: String,
    val tagline: String,
    val benefits: List<String>,
    /** 是否應該以「最受歡迎」徽章突出顯示 */
    val popular: Boolean,
)

/**
 * The paid tiers, as the app's texts name them (知音, 名伶): the one list that the membership page
 * and UpgradePayDialog offer. The key goes to api/epay/pro-request as "tier" and comes back as the
 * user's subscription_plan; "free" is the plan without a tier.
 */
internal val membershipTiers = listOf(
    Tier("zhiyin", "知音", "🎼", "無限暢聽同唱K",
        listOf("無限播放", "無限唱K伴奏", "每日開台 60 次"), popular = true),
    Tier("mingling", "名伶", "👑", "知音全部權益，開台無限",
        listOf("無限播放", "無限唱K伴奏", "開台無限次"), popular = false),
)

/** The name of plan [key]: a tier's name, 免費 for "free", else the key itself. */
internal fun planName(key: String): String =
    membershipTiers.firstOrNull { it.key == key }?.name ?: if (key == "free") "免費" else key
