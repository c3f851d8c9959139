/*
 * Passes only the paragraph's stored index to the TTS callback, so speech starts from that
 * paragraph.
 */
package com.solsabex.rs.ui

import uniffi.solsabex_core.FfiReaderParagraphView

/** Speak-paragraph tap → forward to the parent's TTS handler. */
internal class StartTtsHandler(
    private val onStartTtsFrom: (UInt) -> Unit,
) : (FfiReaderParagraphView) -> Unit {
    override fun invoke(para: FfiReaderParagraphView) = onStartTtsFrom(para.index)
}
