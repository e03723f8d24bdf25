/*
 * A suspend function object that clears the shared toast state once its delay ends.
 */
package com.veltetra.app.ui.events

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Hides the toast again after 2.5 seconds.
internal class ToastAutoClear(private val toast: MutableState<String?>) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // If the coroutine is cancelled during delay, the assignment never runs and the message
        // stays.
        delay(2500); toast.value = null
    }
}
