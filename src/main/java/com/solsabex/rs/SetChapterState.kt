/*
 * Makes a chapter view active and clears any pending paragraph jump; openBookChapter calls it on
 * the main thread.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiReaderChapterView

internal fun setChapterState(
    view: FfiReaderChapterView,
    activeChapter: MutableState<FfiReaderChapterView?>,
    jumpParagraphIndex: MutableState<UInt?>,
) {
    activeChapter.value = view
    jumpParagraphIndex.value = null
}
