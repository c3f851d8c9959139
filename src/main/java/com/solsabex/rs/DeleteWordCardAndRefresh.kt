/*
 * Deletes a word card by id through the engine, then reloads the lists, statistics, offline
 * dictionary count and provider statuses that the screens display.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import uniffi.solsabex_core.FfiBookMeta
import uniffi.solsabex_core.FfiGlobalReadingStats
import uniffi.solsabex_core.FfiKnownWord
import uniffi.solsabex_core.FfiProviderLatency
import uniffi.solsabex_core.FfiReadingStats
import uniffi.solsabex_core.FfiWordCard
import uniffi.solsabex_core.SolsaBexEngine

/**
 * Runs synchronously on the calling thread. The scope and the snackbar host show a failed delete's
 * notice and are forwarded to refreshAll.
 */
suspend fun deleteWordCardAndRefresh(
    id: Long,
    engine: MutableState<SolsaBexEngine>,
    scope: CoroutineScope,
    appSettings: MutableState<AppSettings>,
    books: MutableState<List<FfiBookMeta>>,
    cards: MutableState<List<FfiWordCard>>,
    dueCards: MutableState<List<FfiWordCard>>,
    knownWords: MutableState<List<FfiKnownWord>>,
    globalStats: MutableState<FfiGlobalReadingStats?>,
    bookStats: MutableState<List<FfiReadingStats>>,
    offlineDictCount: MutableLongState,
    providerStatuses: MutableState<List<FfiProviderLatency>>,
    snackbarHostState: SnackbarHostState,
) {
    // A failed delete shows its notice; the lists are reloaded either way.
    runCatching { engine.value.deleteWordCard(id) }
        .onFailure { showDeleteFailure(it, scope, snackbarHostState) }
    // Every state holder is passed on, so the reload covers books, cards, due cards, known words,
    // global and per-book statistics, the dictionary count and provider statuses, not just the
    // card lists.
    refreshAll(
        scope,
        engine,
        appSettings,
        books,
        cards,
        dueCards,
        knownWords,
        globalStats,
        bookStats,
        offlineDictCount,
        providerStatuses,
        snackbarHostState,
    )
}
