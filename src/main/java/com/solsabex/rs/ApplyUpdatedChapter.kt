/*
 * Applies a chapter view returned after a change and clears the pending translation outcome. It
 * does not switch threads itself. The two-argument form assigns an engine-produced chapter view to
 * the shared active-chapter state without suspending or calling the engine.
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

// Publishes the already-fetched updated chapter view into the active chapter state.
internal suspend fun applyUpdatedChapter(
    updated: FfiReaderChapterView,
    activeChapter: MutableState<FfiReaderChapterView?>,
) {
    activeChapter.value = updated
}
