/*
 * Searches across all books through the current engine, capped at 25 hits. It returns an empty
 * list if the call throws, so a failure looks the same as no matches.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiGlobalSearchHit
import uniffi.solsabex_core.SolsaBexEngine

internal class SearchAllBooks(
    private val activity: MainActivity,
    private val engine: MutableState<SolsaBexEngine>,
) {
    suspend operator fun invoke(q: String): List<FfiGlobalSearchHit> =
        runCatching { engine.value.searchAllBooks(q, 25u) }.getOrDefault(emptyList())
}
