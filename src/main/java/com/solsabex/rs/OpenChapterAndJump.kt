/*
 * Opens another chapter of the same book by path. Only if that succeeds does it publish the
 * chapter as active and request a jump to the given paragraph.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.SolsaBexEngine

/** Aynı kitapta verilen bölümü aç + paragrafa zıpla. */
suspend fun openChapterAndJump(
    ch: FfiReaderChapterView,
    path: String,
    engine: MutableState<SolsaBexEngine>,
    paraIdx: UInt,
    activeChapter: MutableState<FfiReaderChapterView?>,
    jumpParagraphIndex: MutableState<UInt?>,
) {
    val opened = runCatching { engine.value.openChapter(ch.bookId, path) }
    opened.onSuccess { v ->
        withContext(Dispatchers.Main) {
            // Both writes happen on Main, with the chapter set first and the paragraph index after
            // it. A failed open changes neither.
            activeChapter.value = v
            jumpParagraphIndex.value = paraIdx
        }
    }
}
