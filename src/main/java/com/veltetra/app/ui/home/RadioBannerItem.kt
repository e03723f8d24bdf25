/*
 * Adds one list item whose radio banner opens the radio route when clicked.
 */
package com.veltetra.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.navigation.NavController

/** 電台橫幅 */
internal fun LazyListScope.RadioBannerItem(navController: NavController) {
    item {
        RadioBanner(onClick = { navController.navigate("radio") })
    }
}
