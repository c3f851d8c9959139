/*
 * Writes the same activeContext and lastTappedQuery states as word taps, so translating a
 * paragraph overwrites the last tapped word.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiReaderParagraphView

/** Paragraph translate → set context + query, then notify parent. */
internal class TranslateParagraphHandler(
    private val onTranslateParagraph: (FfiReaderParagraphView) -> Unit,
    private val activeContext: MutableState<String?>,
    private val lastTappedQuery: MutableState<String?>,
) : (FfiReaderParagraphView) -> Unit {
    override fun invoke(para: FfiReaderParagraphView) {
        activeContext.value = para.original
        // The whole original paragraph is both context and query, unlike a word tap, where the
        // query is a single word.
        lastTappedQuery.value = para.original
        onTranslateParagraph(para)
    }
}
