// Part of the stand-in for the app's backend (not the real server): the billing service. It
// records orders and hands out a pay page, but no order is ever paid and no plan changes.
package stubserver

import java.util.concurrent.atomic.AtomicInteger

/**
 * The paid plans under the keys the app sends as "tier" (its one tier list: 知音, 名伶). A user's
 * subscription_plan is "free" or one of these; every quota reads it through this list.
 */
const val PLAN_ZHIYIN = "zhiyin"
const val PLAN_MINGLING = "mingling"
val PAID_PLANS = listOf(PLAN_ZHIYIN, PLAN_MINGLING)

/** The durations the app's tier cards offer. */
val PAY_DURATIONS = listOf("3m", "6m", "1y")

/** An order as recorded from the app's request body; status stays "unpaid". */
data class PayOrder(
    val out_trade_no: String,
    val user_id: Int,
    val tier: String,
    val duration: String,
    val request: Map<String, String>,
    val status: String = "unpaid",
)

/** EpayResponse: ok, out_trade_no, pay_url, error. */
data class EpayReply(val ok: Boolean = false, val out_trade_no: String = "", val pay_url: String = "", val error: String? = null)

private val orderSeq = AtomicInteger()

internal fun StubServer.payRoutes() {
    route("POST", "/canton/api/epay/pro-request") { c ->
        val u = c.user
        val tier = c.arg("tier").ifEmpty { c.arg("plan") }
        when {
            u == null -> c.json(EpayReply(error = "請先登入"), 401)
            tier !in PAID_PLANS -> c.json(EpayReply(error = "請選擇會員方案"))
            c.arg("duration") !in PAY_DURATIONS -> c.json(EpayReply(error = "請選擇會員時長"))
            else -> {
                val no = "STUB%d%04d".format(System.currentTimeMillis(), orderSeq.incrementAndGet())
                payOrders[no] = PayOrder(no, u.id, tier, c.arg("duration"), c.body)
                log.info("order $no for user ${u.id}: ${c.body} (stays unpaid)")
                c.json(EpayReply(ok = true, out_trade_no = no, pay_url = "$baseUrl/pay/$no"))
            }
        }
    }
    route("GET", "/pay/([A-Za-z0-9]+)") { c ->
        val order = payOrders[c.params[0]]
        val text = if (order == null) "找不到訂單 ${c.params[0]}"
        else "訂單 ${order.out_trade_no}：此測試環境不提供付款（payment is not available in the stand-in server）。"
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>付款</title></head><body><p>$text</p></body></html>"
        c.send(if (order == null) 404 else 200, "text/html; charset=utf-8", html.toByteArray())
    }
}
