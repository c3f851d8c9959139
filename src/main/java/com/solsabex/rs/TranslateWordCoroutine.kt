/*
 * Translates one word from the settings' source language to its target language on the IO
 * dispatcher and returns the engine's outcome to the suspended caller; engine errors are thrown.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiTranslationOutcome
import uniffi.solsabex_core.SolsaBexEngine

suspend fun translateWord(
    word: String,
    engineState: MutableState<SolsaBexEngine>,
    appSettingsState: MutableState<AppSettings>,
): FfiTranslationOutcome {
    // Switching to IO keeps the translation work off the calling thread.
    return withContext(Dispatchers.IO) {
        engineState.value.translateText(word, appSettingsState.value.sourceLang, appSettingsState.value.targetLang, null, null, true)
    }
}
