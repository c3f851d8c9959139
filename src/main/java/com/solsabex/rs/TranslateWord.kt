/*
 * Translates a word from the settings' source language to its target language, returning the
 * engine's outcome or null if the call throws.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiTranslationOutcome
import uniffi.solsabex_core.SolsaBexEngine

suspend fun MainActivity.translateWord(
    word: String,
    engine: MutableState<SolsaBexEngine>,
    appSettings: MutableState<AppSettings>,
): FfiTranslationOutcome? {
    return runCatching {
        engine.value.translateText(word, appSettings.value.sourceLang, appSettings.value.targetLang, null, null, true)
    }.getOrNull()
}
