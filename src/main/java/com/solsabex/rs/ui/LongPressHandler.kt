/*
 * Records the long-pressed paragraph in shared state; each press replaces the previous one, and
 * this handler never clears it.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiReaderParagraphView

/** Long-press on a paragraph → set longPressedPara. */
internal class LongPressHandler(
    private val longPressedPara: MutableState<FfiReaderParagraphView?>,
) : (FfiReaderParagraphView) -> Unit {
    override fun invoke(para: FfiReaderParagraphView) {
        longPressedPara.value = para
    }
}
