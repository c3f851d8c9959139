/*
 * Stores a translation outcome and clears the error state, so an earlier failure message does not
 * linger beside it.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiTranslationOutcome

internal fun translationSuccessUpdate(
    outcome: FfiTranslationOutcome,
    translationError: MutableState<String?>,
    translationOutcome: MutableState<FfiTranslationOutcome?>,
) {
    translationError.value = null
    translationOutcome.value = outcome
}
