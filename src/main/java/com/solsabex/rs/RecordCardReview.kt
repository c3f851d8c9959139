/*
 * Records one review outcome for a card in the engine, discarding any exception, then always calls
 * refreshAll.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.SolsaBexEngine

suspend fun MainActivity.recordCardReview(
    cardId: Long,
    remembered: Boolean,
    engine: MutableState<SolsaBexEngine>,
    refreshAll: () -> Unit,
) {
    runCatching {
        engine.value.recordCardReview(cardId, remembered)
    }
    refreshAll()
}
