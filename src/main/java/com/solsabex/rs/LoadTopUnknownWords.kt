/*
 * Resolves the open chapter, then runs the unknown-word lookup on the IO dispatcher so the
 * blocking engine call leaves the caller's thread.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiWordFrequency
import uniffi.solsabex_core.SolsaBexEngine

/// Queries the engine for the top 50 unknown words of the book of the currently
/// open chapter. Returns an empty list when no chapter is open or when the FFI
/// call fails.
internal suspend fun loadTopUnknownWords(
    activeChapter: MutableState<FfiReaderChapterView?>,
    engine: MutableState<SolsaBexEngine>,
): List<FfiWordFrequency> {
    // The chapter is read once here, so switching chapters during the query does not change which
    // book is asked.
    val ch = activeChapter.value ?: return emptyList()
    return withContext(Dispatchers.IO) {
        fetchTopUnknownWords(ch, engine)
    }
}
