/*
 * Bound to one paragraph, it records that paragraph's text and the tapped word in shared state,
 * then forwards both to the parent callback.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiReaderParagraphView

/** Word tap → set context paragraph + tapped word, then notify parent. */
internal class ParagraphWordTap(
    private val paragraph: FfiReaderParagraphView,
    private val onWordTap: (word: String, context: String) -> Unit,
    private val activeContext: MutableState<String?>,
    private val lastTappedQuery: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(word: String) {
        // Both states are set before the callback runs, so any read inside onWordTap already sees
        // this tap; the context is the whole original paragraph.
        activeContext.value = paragraph.original
        lastTappedQuery.value = word
        onWordTap(word, paragraph.original)
    }
}
