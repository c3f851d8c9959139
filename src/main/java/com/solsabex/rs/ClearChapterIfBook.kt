/*
 * Resets the reader's open chapter and table of contents when they belong to the given book.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiReaderChapterView

suspend fun clearChapterIfBook(
    bookId: Long,
    activeChapter: MutableState<FfiReaderChapterView?>,
    toc: MutableState<List<FfiChapterConfig>>
) {
    // A null active chapter fails this check, so both states are left untouched.
    if (activeChapter.value?.bookId == bookId) {
        activeChapter.value = null
        toc.value = emptyList()
    }
}
