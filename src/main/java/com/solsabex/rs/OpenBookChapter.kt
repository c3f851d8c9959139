/*
 * Opens another chapter of the book that the current view belongs to, and installs it as the
 * active chapter on the main thread only when the engine call succeeds.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.SolsaBexEngine

internal suspend fun openBookChapter(
    currentCh: FfiReaderChapterView,
    path: String,
    engine: MutableState<SolsaBexEngine>,
    activeChapter: MutableState<FfiReaderChapterView?>,
    jumpParagraphIndex: MutableState<UInt?>,
) {
    // On failure nothing runs, so the current chapter stays active and no message is shown.
    runCatching {
        engine.value.openChapter(currentCh.bookId, path)
    }.onSuccess { view ->
        withContext(Dispatchers.Main) {
            setChapterState(view, activeChapter, jumpParagraphIndex)
        }
    }
}
