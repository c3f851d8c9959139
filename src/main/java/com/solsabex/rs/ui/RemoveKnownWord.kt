/*
 * Marks an entry known through the parent, then removes it from the displayed list locally.
 */
package com.solsabex.rs.ui

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiWordFrequency

/** "Remove" a word from Top Vocab — marks known, drops it from the overlay. */
internal class RemoveKnownWord(
    private val onMarkKnown: (String) -> Unit,
    private val item: FfiWordFrequency,
    private val topVocab: MutableState<List<FfiWordFrequency>>,
) : () -> Unit {
    override fun invoke() {
        onMarkKnown(item.normalized)
        // Filtering by normalized form drops every entry with that form, including duplicates; if
        // none matches, the list's contents stay the same.
        topVocab.value = topVocab.value.filter { it.normalized != item.normalized }
    }
}
