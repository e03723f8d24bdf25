/*
 * Waits 2500 ms, then clears the toast state through setToast.
 */
package com.veltetra.app.ui.community

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun dismissToast(toast: MutableState<String?>) {
    delay(2500)
    setToast(toast, null)
}
