/*
 * Removes a highlight through the engine, then reopens its chapter and publishes the returned view
 * as the active chapter. Both engine calls run on the caller's dispatcher, and only the final
 * state write moves to the main thread. If either call throws, nothing is published and no notice
 * is shown.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.SolsaBexEngine

/**
 * Removes the highlight [emphasisId] and reopens the chapter identified by [ch],
 * then applies the opened view.
 */
internal suspend fun removeHighlightAndReload(
    emphasisId: Long,
    ch: FfiReaderChapterView,
    engine: MutableState<SolsaBexEngine>,
    activeChapter: MutableState<FfiReaderChapterView?>,
) {
    val result =
        runCatching {
            // Running the removal first means the chapter reopened next is read after the
            // highlight is gone.
            engine.value.removeHighlight(emphasisId)
            engine.value.openChapter(ch.bookId, ch.chapterPath)
        }
    // On failure the result is dropped, so activeChapter keeps its previous view.
    if (result.isSuccess) {
        val view = result.getOrThrow()
        withContext(Dispatchers.Main) {
            activeChapter.value = view
        }
    }
}
