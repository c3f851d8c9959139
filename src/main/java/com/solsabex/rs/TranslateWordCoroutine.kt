/*
 * Translates one word by running performTranslation on the IO dispatcher and returning its outcome
 * to the suspended caller.
 */
package com.solsabex.rs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiTranslationOutcome
import uniffi.solsabex_core.SolsaBexEngine

suspend fun translateWord(
    word: String,
    engineState: androidx.compose.runtime.MutableState<SolsaBexEngine>,
    appSettingsState: androidx.compose.runtime.MutableState<AppSettings>,
): FfiTranslationOutcome {
    // Switching to IO keeps the translation work off the calling thread.
    return withContext(Dispatchers.IO) {
        performTranslation(word, engineState, appSettingsState)
    }
}
