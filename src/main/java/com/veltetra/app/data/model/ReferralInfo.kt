/*
 * Holds a referral code, its referral count and reward points.
 */
package com.veltetra.app.data.model

data class ReferralInfo(val code: String = "", val referrals: Int = 0, val reward_points: Int = 0)
