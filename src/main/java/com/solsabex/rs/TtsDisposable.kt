/*
 * Stops any speech, then shuts the engine down when the effect leaves composition.
 */
package com.solsabex.rs

import android.speech.tts.TextToSpeech

import androidx.compose.runtime.DisposableEffectResult

internal class TtsDisposable(private val tts: TextToSpeech) : DisposableEffectResult {
    override fun dispose() {
        tts.stop()
        tts.shutdown()
    }
}
