/*
 * Writes a successful translation into shared state and leaves the error slot null, so only one of
 * error or outcome is set.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiTranslationOutcome

// Success path: clears any error and publishes the outcome.
internal suspend fun applyTranslationOutcome(
    outcome: FfiTranslationOutcome,
    translationError: MutableState<String?>,
    translationOutcome: MutableState<FfiTranslationOutcome?>,
) {
    translationError.value = null
    translationOutcome.value = outcome
}
