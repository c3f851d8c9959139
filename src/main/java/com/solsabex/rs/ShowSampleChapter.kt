/*
 * Puts an already loaded chapter and its table of contents into the reader state without calling
 * the engine, doing the same state writes as the import task.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiReaderChapterView

internal class ShowSampleChapter(
    private val chapter: FfiReaderChapterView,
    private val bookToc: List<FfiChapterConfig>,
    private val activeChapter: MutableState<FfiReaderChapterView?>,
    private val jumpParagraphIndex: MutableState<UInt?>,
    private val toc: MutableState<List<FfiChapterConfig>>,
    private val selectedTab: MutableIntState,
) {
    /**
     * Unlike the import task, this does not switch dispatchers, so the state is written on
     * whatever thread the caller uses.
     */
    operator fun invoke() {
        activeChapter.value = chapter
        jumpParagraphIndex.value = null
        toc.value = bookToc
        selectedTab.intValue = 4
    }
}
