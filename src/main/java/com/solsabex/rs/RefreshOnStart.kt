/*
 * Runs the startup refresh by handing every piece of shared Compose state (engine, settings,
 * library, word cards, known words, reading stats, offline dictionary count, provider latencies
 * and snackbar host) to refreshAll, which does the loading.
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

suspend fun refreshOnStart(
    scope: CoroutineScope,
    engine: MutableState<SolsaBexEngine>,
    appSettings: MutableState<AppSettings>,
    books: MutableState<List<FfiBookMeta>>,
    cards: MutableState<List<FfiWordCard>>,
    dueCards: MutableState<List<FfiWordCard>>,
    knownWords: MutableState<List<FfiKnownWord>>,
    globalStats: MutableState<FfiGlobalReadingStats?>,
    bookStats: MutableState<List<FfiReadingStats>>,
    offlineDictCount: MutableLongState,
    providerStatuses: MutableState<List<FfiProviderLatency>>,
    snackbarHostState: SnackbarHostState
) {
    // This wrapper adds no logic, so the argument order must match refreshAll exactly; swapping
    // two arguments of the same type, such as cards and dueCards, would still compile.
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
        snackbarHostState
    )
}
