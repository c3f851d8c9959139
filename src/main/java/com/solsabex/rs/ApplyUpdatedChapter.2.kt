/*
 * Assigns an engine-produced chapter view to the shared active-chapter state without suspending or
 * calling the engine.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiReaderChapterView

// Publishes the already-fetched updated chapter view into the active chapter state.
internal suspend fun applyUpdatedChapter(
    updated: FfiReaderChapterView,
    activeChapter: MutableState<FfiReaderChapterView?>,
) {
    activeChapter.value = updated
}
