/*
 * Replaces the active chapter state with a reloaded chapter view, so composables reading it
 * recompose.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiReaderChapterView

fun applyChapterUpdate(updated: FfiReaderChapterView, activeChapterState: MutableState<FfiReaderChapterView?>) {
    activeChapterState.value = updated
}
