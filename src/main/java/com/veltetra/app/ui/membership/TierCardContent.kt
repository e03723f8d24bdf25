/*
 * Renders one membership tier as a card: a header with icon, name and an optional gold badge, a
 * tagline, a check-marked benefit list, three duration buttons and a full-width tier button.
 * TierCardContent is itself a composable function value, so a caller invokes it to emit the card.
 * The duration buttons call quickPay directly with the shared plan states. The bottom button only
 * writes the tier's key into payTier, leaving any follow-up to code that reads that state. All
 * state lives in MutableState objects the caller passes in, so the card keeps none of its own.
 */
package com.veltetra.app.ui.membership

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.veltetra.app.ui.theme.BrandGold
import kotlinx.coroutines.CoroutineScope

/**
 * Holds only references to caller-owned state. toast, currentPlan, planTier and planExpiry are
 * handed through to quickPay and never read here. payTier is the only state this class writes
 * itself.
 */
internal class TierCardContent(
    private val tier: Tier,
    private val context: Context,
    private val navController: NavController,
    private val scope: CoroutineScope,
    private val toast: MutableState<String?>,
    private val currentPlan: MutableState<String>,
    private val planTier: MutableState<String?>,
    private val planExpiry: MutableState<String?>,
    private val payTier: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(tier.icon, fontSize = 22.sp)
                Spacer(Modifier.width(8.dp))
                Text(
                    tier.name,
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = FontFamily.Serif,
                )
                // weight(1f) takes up the leftover row width, which pushes the POPULAR badge to
                // the right edge. When there is no badge, this spacer just fills the empty space.
                Spacer(Modifier.weight(1f))
                if (tier.popular) {
                    // RoundedCornerShape(50) is a 50 percent corner radius, which gives a pill
                    // shape whatever the badge text size.
                    Surface(shape = RoundedCornerShape(50), color = BrandGold) {
                        Text(
                            "POPULAR",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
                            color = Color.Black,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            Spacer(Modifier.height(4.dp))
            Text(
                tier.tagline,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
            )

            // Benefits list
            Spacer(Modifier.height(8.dp))
            // Draws one row per benefit string, each followed by a 2.dp gap, the last row
            // included. An empty list draws no rows, but the spacers around the list remain.
            tier.benefits.forEach { benefit ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The null contentDescription marks the check as decorative; the benefit text
                    // next to it carries the meaning for accessibility services.
                    Icon(
                        Icons.Filled.Check,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = BrandGold,
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        benefit,
                        color = MaterialTheme.colorScheme.onBackground,
                        fontSize = 13.sp,
                    )
                }
                Spacer(Modifier.height(2.dp))
            }

            // Duration quick-pick
            Spacer(Modifier.height(10.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each pair maps a duration key for quickPay onto the label shown. For example,
                // tapping "6個月" calls quickPay with tier.key and "6m". The click lambda is
                // remembered and rebuilt only when context, navController, scope, tier or key
                // change.
                listOf("3m" to "3個月", "6m" to "6個月", "1y" to "1年").forEach { (key, label) ->
                    val onClick = remember(context, navController, scope, tier, key) {
                        {
                            quickPay(
                                context, navController, toast, scope, currentPlan, planTier,
                                planExpiry, tier.key, key,
                            )
                        }
                    }
                    OutlinedButton(
                        onClick = onClick,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = BrandGold),
                    ) { Text(label) }
                }
            }

            Spacer(Modifier.height(8.dp))
            // Writing tier.key into payTier is this button's only effect; no payment call happens
            // here. The lambda is rebuilt only when tier changes.
            val onClick = remember(tier) {
                { payTier.value = tier.key }
            }
            // Popular tiers get a gold button to match their badge, and other tiers use the
            // theme's primary color. The contentColor is onPrimary in both cases.
            val containerColor = if (tier.popular) BrandGold else MaterialTheme.colorScheme.primary
            Button(
                onClick = onClick,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = containerColor,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            ) { Text(tier.name) }
        }
    }
}
