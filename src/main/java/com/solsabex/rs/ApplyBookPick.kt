/*
 * Applies a chosen book: the given chapter becomes active, any pending paragraph jump is dropped,
 * and the table of contents is replaced with the book's list.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiReaderChapterView

internal fun applyBookPick(
    chapter: FfiReaderChapterView,
    bookToc: List<FfiChapterConfig>,
    activeChapter: MutableState<FfiReaderChapterView?>,
    jumpParagraphIndex: MutableState<UInt?>,
    toc: MutableState<List<FfiChapterConfig>>,
    selectedTab: MutableIntState,
) {
    activeChapter.value = chapter
    // Cleared so that no jump left over from the previous chapter applies to this one.
    jumpParagraphIndex.value = null
    toc.value = bookToc
    selectedTab.intValue = 4
}
