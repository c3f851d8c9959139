/*
 * Applies a chapter view returned after a change and clears the pending translation outcome. It
 * does not switch threads itself.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiTranslationOutcome

/** Reader applies post-mutation chapter: sets the view, clears the outcome. */
internal fun applyUpdatedChapter(
    view: FfiReaderChapterView,
    activeChapter: MutableState<FfiReaderChapterView?>,
    translationOutcome: MutableState<FfiTranslationOutcome?>,
) {
    // The view is set before the outcome is cleared, the same order saveSuccessUpdate uses.
    activeChapter.value = view
    translationOutcome.value = null
}
