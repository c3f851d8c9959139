/*
 * Switches the reader to a given chapter. It stores the chapter and its book's table of contents,
 * clears any pending paragraph jump, and selects tab index 4.
 */
package com.solsabex.rs

import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiReaderChapterView

fun openChapter(
    chapter: FfiReaderChapterView,
    bookToc: List<FfiChapterConfig>,
    activeChapterState: androidx.compose.runtime.MutableState<FfiReaderChapterView?>,
    jumpParagraphIndexState: androidx.compose.runtime.MutableState<UInt?>,
    tocState: androidx.compose.runtime.MutableState<List<FfiChapterConfig>>,
    selectedTabState: androidx.compose.runtime.MutableIntState,
) {
    activeChapterState.value = chapter
    // Clearing the index means the chapter opens with no pending jump to a paragraph.
    jumpParagraphIndexState.value = null
    tocState.value = bookToc
    selectedTabState.intValue = 4
}
