/*
 * Clears any earlier translation outcome and records the failure's message.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiTranslationOutcome

internal fun translationFailureUpdate(
    e: Throwable,
    translationOutcome: MutableState<FfiTranslationOutcome?>,
    translationError: MutableState<String?>,
) {
    translationOutcome.value = null
    // A null message falls back to the fixed text.
    translationError.value = e.message ?: "Translation failed"
}
