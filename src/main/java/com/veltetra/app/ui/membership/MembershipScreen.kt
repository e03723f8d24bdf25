/*
 * Runs the membership page and the payment flow behind it. MembershipScreen keeps the plan name,
 * tier, expiry, a one-line message and the tier whose upgrade dialog is open as remembered state.
 * It hands those same state holders to loadPlan, quickPay and the tier cards, so any of them can
 * update the page. loadPlan fills the plan fields from readPlan, which also sets
 * SessionManager.planTier. requestPayment creates an order and opens its pay page, and an order
 * that succeeds triggers another loadPlan. The upgrade dialog appears whenever payTier holds a
 * key, and clears it on dismiss, login or activation.
 */
package com.veltetra.app.ui.membership

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.gson.Gson
import com.veltetra.app.data.api.NetworkModule
import com.veltetra.app.data.api.SessionManager
import com.veltetra.app.data.model.EpayResponse
import com.veltetra.app.data.model.User
import com.veltetra.app.ui.common.UpgradePayDialog
import com.veltetra.app.ui.nav.Routes
import com.veltetra.app.ui.theme.BrandGold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 會員中心: the plan and expiry that api/auth/me reports (the refresh icon reads them again), what
 * the free plan gives, and a card per paid tier. A card's durations pay through [quickPay]; its
 * tier button opens the upgrade prompt for that tier.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MembershipScreen(navController: NavController) {
    // Handed to each tier card along with the state holders; quickPay and requestPayment take a
    // context like this one to open the pay page.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the single message line, and null hides it; load errors and payment results both write
    // here.
    val toast = remember { mutableStateOf<String?>(null) }
    // Starts as "free", so before the first loadPlan returns the page shows the free plan and its
    // allowance line.
    val currentPlan = remember { mutableStateOf("free") }
    val planTier = remember { mutableStateOf<String?>(null) }
    val planExpiry = remember { mutableStateOf<String?>(null) }
    // Key of the tier whose upgrade dialog is open, or null for no dialog; the dialog's callbacks
    // clear it.
    val payTier = remember { mutableStateOf<String?>(null) }
    // refresh launches in the composition's scope, so a reload still running when the screen
    // leaves composition is cancelled.
    val refresh = { scope.launch { loadPlan(toast, currentPlan, planTier, planExpiry) } }
    // Keyed on Unit, so the first load runs once when the screen enters composition and not on
    // each recomposition.
    LaunchedEffect(Unit) { loadPlan(toast, currentPlan, planTier, planExpiry) }

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            TopAppBar(
                title = membershipTitle,
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回")
                    }
                },
                actions = { IconButton(onClick = { refresh() }, content = refreshIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background),
            )
        },
    ) { padding ->
        Column(
            Modifier.padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Surface(Modifier.fillMaxWidth(), RoundedCornerShape(14.dp), MaterialTheme.colorScheme.surfaceVariant) {
                Column(Modifier.padding(14.dp)) {
                    // The tier wins over the plan: plan "x" with a blank tier leaves planTier null
                    // and shows planName("x"), while a non-blank tier "y" shows planName("y").
                    Text("目前方案：${planName(planTier.value ?: currentPlan.value)}", fontSize = 16.sp,
                        fontWeight = FontWeight.Bold, fontFamily = FontFamily.Serif)
                    Text("到期日：${planExpiry.value ?: "—"}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    // Guests, users with a blank plan and the state before the first load all read
                    // "free" here.
                    if (currentPlan.value == "free") {
                        Text("免費：每日 50 首試聽、3 次唱K伴奏、1 次開台", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                    }
                }
            }
            // The message stays until tapped; a new one replaces it.
            toast.value?.let {
                Text(it, Modifier.fillMaxWidth().clickable { toast.value = null }.padding(4.dp), color = BrandGold, fontSize = 13.sp)
            }
            membershipTiers.forEach { tier ->
                val card = remember(tier, context, navController, scope) {
                    TierCardContent(tier, context, navController, scope, toast, currentPlan, planTier, planExpiry, payTier)
                }
                Surface(
                    Modifier.fillMaxWidth(), RoundedCornerShape(14.dp), MaterialTheme.colorScheme.surface,
                    border = BorderStroke(1.dp, if (tier.popular) BrandGold else MaterialTheme.colorScheme.outlineVariant),
                ) { card() }
            }
        }
    }

    // Filtering by key hands the dialog only the chosen tier, or an empty list if no tier has that
    // key.
    payTier.value?.let { key ->
        UpgradePayDialog(
            onDismiss = { payTier.value = null },
            onGoLogin = { payTier.value = null; navController.navigate(Routes.LOGIN) },
            onActivated = { payTier.value = null; refresh() },
            onMessage = { toast.value = it },
            tiers = membershipTiers.filter { it.key == key },
        )
    }
}

/**
 * Starts payment from a tier card: a guest goes to login; a member's order of [tierKey] for
 * [duration] goes through [requestPayment], and the plan is read again afterwards.
 */
internal fun quickPay(
    context: Context,
    navController: NavController,
    toast: MutableState<String?>,
    scope: CoroutineScope,
    currentPlan: MutableState<String>,
    planTier: MutableState<String?>,
    planExpiry: MutableState<String?>,
    tierKey: String,
    duration: String,
) {
    // A guest is sent to login and no order request is made.
    if (!SessionManager.isLoggedIn()) {
        navController.navigate(Routes.LOGIN)
        return
    }
    scope.launch {
        // The plan is read again as soon as an order number comes back, while the user is still on
        // the pay page; a refused order skips the reload.
        if (requestPayment(context, tierKey, duration) { toast.value = it } != null) {
            loadPlan(toast, currentPlan, planTier, planExpiry)
        }
    }
}

/**
 * The one way payment starts (the membership page and UpgradePayDialog): asks api/epay/pro-request
 * for an order of [tierKey] for [duration] ("3m", "6m", "1y") and opens its pay_url in the browser.
 * Returns the order number, or null once [say] has the refusal.
 */
internal suspend fun requestPayment(context: Context, tierKey: String, duration: String, say: (String) -> Unit): String? =
    try {
        // Sends the tier key and duration as a map, for example tier "gold" with duration "6m".
        val resp = NetworkModule.api.paymentRequest(mapOf("tier" to tierKey, "duration" to duration))
        // A refusal (401 and the like) carries its EpayResponse in the error body.
        val body = resp.body() ?: resp.errorBody()?.let { runCatching { Gson().fromJson(it.charStream(), EpayResponse::class.java) }.getOrNull() }
        // Success needs both ok and a non-blank pay_url; an ok reply with a blank pay_url takes
        // the failure branch.
        if (body != null && body.ok && body.pay_url.isNotBlank()) {
            say("已建立訂單 ${body.out_trade_no}，請喺付款頁完成付款")
            // ACTION_VIEW on the pay_url lets the system choose a browser; the order number is
            // returned after the activity starts.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(body.pay_url)))
            body.out_trade_no
        } else {
            // Uses the server's error text when there is one; with no parsable body, such as a 500
            // with an empty error body, the message reads 下單失敗（HTTP 500）.
            say(body?.error ?: "下單失敗（HTTP ${resp.code()}）")
            null
        }
    } catch (e: Exception) {
        // Any exception, including one thrown by startActivity, ends here as a message and a null
        // result.
        say(e.message ?: "網絡錯誤")
        null
    }

/** The user as api/auth/me reports them (null for a guest); SessionManager.planTier follows their plan. */
internal suspend fun readPlan(): User? =
    NetworkModule.api.me().body()?.user.also { user ->
        SessionManager.planTier = user?.let { it.subscription_tier.ifBlank { it.subscription_plan } }.orEmpty()
    }

/**
 * Copies the readPlan result into the three plan state holders, or posts the error to the toast.
 */
private suspend fun loadPlan(
    toast: MutableState<String?>,
    currentPlan: MutableState<String>,
    planTier: MutableState<String?>,
    planExpiry: MutableState<String?>,
) {
    // On failure the previous plan values stay as they are and only the message changes.
    val user = try {
        readPlan()
    } catch (e: Exception) {
        toast.value = e.message ?: "網絡錯誤"
        return
    }
    // A null user or a blank plan falls back to "free"; tier and expiry become null when blank,
    // which shows the plan name alone and "—" as the expiry.
    currentPlan.value = user?.subscription_plan?.ifBlank { null } ?: "free"
    planTier.value = user?.subscription_tier?.ifBlank { null }
    planExpiry.value = user?.subscription_expires?.ifBlank { null }
}
