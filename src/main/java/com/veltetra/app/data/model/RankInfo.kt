/*
 * Wraps a single rank number, which defaults to zero.
 */
package com.veltetra.app.data.model

data class RankInfo(val rank: Int = 0)
