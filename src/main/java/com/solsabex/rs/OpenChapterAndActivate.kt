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
 * Removes the highlight [empId] and reopens the chapter identified by [ch],
 * then applies the opened view.
 */
internal suspend fun openChapterAndActivate(
    empId: Long,
    ch: FfiReaderChapterView,
    engine: MutableState<SolsaBexEngine>,
    activeChapter: MutableState<FfiReaderChapterView?>,
) {
    val o =
        runCatching {
            // Running the removal first means the chapter reopened next is read after the
            // highlight is gone.
            engine.value.removeHighlight(empId)
            engine.value.openChapter(ch.bookId, ch.chapterPath)
        }
    // On failure the result is dropped, so activeChapter keeps its previous view.
    if (o.isSuccess) {
        val view = o.getOrThrow()
        withContext(Dispatchers.Main) {
            activeChapter.value = view
        }
    }
}
