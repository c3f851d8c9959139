/*
 * Stores the reloaded chapter view in the active chapter state, exactly as applyChapterUpdate
 * does.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiReaderChapterView

fun applyChapterUpdateSecond(updated: FfiReaderChapterView, activeChapterState: MutableState<FfiReaderChapterView?>) {
    activeChapterState.value = updated
}
