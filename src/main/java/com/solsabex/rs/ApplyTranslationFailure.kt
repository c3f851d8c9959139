/*
 * Mirrors the success path: empties the outcome and stores a message, using a fixed fallback when
 * the throwable carries no message.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiTranslationOutcome

// Failure path: resets the outcome slot and exposes the error message.
internal suspend fun applyTranslationFailure(
    err: Throwable,
    translationOutcome: MutableState<FfiTranslationOutcome?>,
    translationError: MutableState<String?>,
) {
    translationOutcome.value = null
    translationError.value = err.message ?: "Provider unavailable"
}
