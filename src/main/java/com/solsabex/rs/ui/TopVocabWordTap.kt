/*
 * Handles a tap on one top-vocabulary entry by hiding the overlay first, then reporting the word.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiWordFrequency

/** Top-vocab word tap → close overlay, emit onWordTap. */
internal class TopVocabWordTap(
    private val onWordTap: (word: String, context: String) -> Unit,
    private val item: FfiWordFrequency,
    private val showTopVocab: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showTopVocab.value = false
        // The normalized form is passed as both word and context, so the parent receives no
        // surrounding sentence.
        onWordTap(item.normalized, item.normalized)
    }
}
