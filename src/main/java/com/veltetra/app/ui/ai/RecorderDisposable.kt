/*
 * Ends a Compose disposable effect by stopping, then releasing, the recorder held in shared state.
 */
package com.veltetra.app.ui.ai

import android.media.MediaRecorder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

class RecorderDisposable(
    private val recorderState: MutableState<MediaRecorder?>,
) : DisposableEffectResult {
    override fun dispose() {
        // stop throws if recording never started, so the exception is caught and release still
        // runs.
        try {
            recorderState.value?.stop()
        } catch (_: Exception) {
        }
        recorderState.value?.release()
    }
}
