/*
 * Wraps the engine's unknown-word ranking for one book with a fixed limit and turns any thrown
 * error into an empty result.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiWordFrequency
import uniffi.solsabex_core.SolsaBexEngine

// Asks the engine for the top 50 unknown words of the chapter's book,
// falling back to an empty list on failure.
internal suspend fun fetchTopUnknownWords(
    view: FfiReaderChapterView,
    engine: MutableState<SolsaBexEngine>,
): List<FfiWordFrequency> {
    // An empty list therefore means either that there are no unknown words or that the call
    // failed.
    return runCatching {
        engine.value.topUnknownWords(
            view.bookId,
            50u,
        )
    }.getOrDefault(emptyList())
}
