/*
 * Holds ok, out_trade_no, pay_url and optional error, all defaulted for no-argument construction.
 */
package com.veltetra.app.data.model

data class EpayResponse(
    val ok: Boolean = false,
    val out_trade_no: String = "",
    val pay_url: String = "",
    val error: String? = null,
)
