/*
 * Sets a word's status for a language in the engine, swallowing any exception, and runs refreshAll
 * whether or not the update succeeded.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiWordStatus
import uniffi.solsabex_core.SolsaBexEngine

suspend fun MainActivity.markWordStatus(
    word: String,
    lang: String,
    status: FfiWordStatus,
    engine: MutableState<SolsaBexEngine>,
    refreshAll: () -> Unit,
) {
    runCatching {
        engine.value.markWordStatus(word, lang, status)
    }
    refreshAll()
}
