/*
 * Points the reader state at a newly opened chapter and its table of contents, then switches the
 * selected tab to index 4.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiReaderChapterView

internal fun openImportedBookSetup(
    ch: FfiReaderChapterView,
    bookToc: List<FfiChapterConfig>,
    activeChapter: MutableState<FfiReaderChapterView?>,
    jumpParagraphIndex: MutableState<UInt?>,
    toc: MutableState<List<FfiChapterConfig>>,
    selectedTab: MutableIntState,
) {
    activeChapter.value = ch
    // Cleared so no earlier paragraph index stays paired with the new chapter.
    jumpParagraphIndex.value = null
    toc.value = bookToc
    selectedTab.intValue = 4
}
