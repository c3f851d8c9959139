/*
 * Stores the reading position in a chapter, as a paragraph index plus a pixel scroll offset,
 * through the engine.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.SolsaBexEngine

suspend fun saveProgressAt(
    ch: FfiReaderChapterView,
    paraIdx: UInt,
    scrollPx: Int,
    engine: MutableState<SolsaBexEngine>,
) {
    // The runCatching result is discarded, so a failed save does nothing and reports nothing.
    runCatching {
        engine.value
            .saveProgress(
                ch.bookId,
                ch.chapterPath,
                paraIdx,
                scrollPx,
                5UL,
                0u,
                false,
            )
    }
}
