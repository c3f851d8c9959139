/*
 * Writes an opened chapter, its table of contents and an optional jump paragraph into reader
 * state, then sets the selected tab to index 4. A null paraIdx clears any pending jump.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiReaderChapterView

fun showOpenedBook(
    ch: FfiReaderChapterView,
    paraIdx: UInt?,
    bookToc: List<FfiChapterConfig>,
    activeChapter: MutableState<FfiReaderChapterView?>,
    jumpParagraphIndex: MutableState<UInt?>,
    toc: MutableState<List<FfiChapterConfig>>,
    selectedTab: MutableIntState
) {
    activeChapter.value = ch
    jumpParagraphIndex.value = paraIdx
    toc.value = bookToc
    selectedTab.intValue = 4
}
