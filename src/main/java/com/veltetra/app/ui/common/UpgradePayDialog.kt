package com.veltetra.app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.ui.membership.Tier
import com.veltetra.app.ui.membership.membershipTiers
import com.veltetra.app.ui.membership.readPlan
import com.veltetra.app.ui.membership.requestPayment
import com.veltetra.app.ui.theme.BrandGold
import com.veltetra.app.ui.theme.BrandRed
import kotlinx.coroutines.launch

/**
 * The upgrade prompt (free quota used up, "升級完整版", an event that needs a plan). Without a
 * session it only offers login. With one, a tier tap orders three months of it through
 * requestPayment (the membership page's way to pay), which opens the pay_url in the browser;
 * "我已付款" then reads api/auth/me and reports the plan active only when the server says it is no
 * longer free. It offers [tiers], the membership tiers unless a caller names fewer.
 *
 * The callers name the same three callbacks differently, so each has an alias: [onGoLogin] /
 * [onUpgrade] (go to login), [onActivated] / [onGoPlayer] (the plan is paid), [onMessage] /
 * [onResult] (a line of text about the order).
 */
@Composable
internal fun UpgradePayDialog(
    onDismiss: () -> Unit,
    onGoLogin: () -> Unit = onDismiss,
    onActivated: () -> Unit = onDismiss,
    onMessage: (String) -> Unit = {},
    onUpgrade: () -> Unit = onGoLogin,
    onGoPlayer: () -> Unit = onActivated,
    onResult: (String) -> Unit = onMessage,
    tiers: List<Tier> = membershipTiers,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var orderNo by remember { mutableStateOf<String?>(null) }
    val loggedIn = SessionManager.isLoggedIn()

    fun say(text: String) {
        message = text
        onResult(text)
    }

    fun pay(tier: Tier) {
        busy = true
        scope.launch {
            requestPayment(context, tier.key, "3m", ::say)?.let { orderNo = it }
            busy = false
        }
    }

    fun checkPaid() {
        busy = true
        scope.launch {
            try {
                val plan = readPlan()?.subscription_plan ?: "free"
                if (plan.isNotBlank() && plan != "free") {
                    say("會員已開通")
                    onGoPlayer()
                } else {
                    say("訂單 $orderNo 仲未付款")
                }
            } catch (e: Exception) {
                say(e.message ?: "網絡錯誤")
            }
            busy = false
        }
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("升級會員", fontFamily = FontFamily.Serif) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (!loggedIn) {
                    Text("登入之後先可以升級會員。")
                } else {
                    tiers.forEach { tier ->
                        TierOption(tier, enabled = !busy, onClick = { pay(tier) })
                    }
                }
                message?.let { Text(it, color = BrandRed, fontSize = 12.sp) }
            }
        },
        confirmButton = {
            if (!loggedIn) {
                TextButton(onClick = onUpgrade) { Text("去登入", color = BrandGold) }
            } else if (orderNo != null) {
                TextButton(onClick = { checkPaid() }, enabled = !busy) { Text("我已付款", color = BrandGold) }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("稍後再說") } },
    )
}

@Composable
private fun TierOption(tier: Tier, enabled: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
            .clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tier.icon, fontSize = 18.sp)
                Spacer(Modifier.width(8.dp))
                Text(tier.name, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
            }
            Text(tier.tagline, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            tier.benefits.forEach { Text("✓ $it", color = BrandGold, fontSize = 12.sp) }
        }
    }
}
