/*
 * Waits two and a half seconds, then clears the shared toast message by setting it to null.
 */
package com.veltetra.app.ui.karaoke

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

class ClearToastAfterDelay(private val toast: MutableState<String?>) {
    suspend operator fun invoke() {
        delay(2500)
        toast.value = null
    }
}
