/*
 * Saves a book's title, src, trg and parallel settings through the core engine, then reloads all
 * the UI state holders so lists and stats reflect the change. The Result of the update is returned
 * to the caller.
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

suspend fun MainActivity.updateBookSettingsAndRefresh(
    bookId: Long,
    title: String,
    src: String,
    trg: String,
    parallel: Boolean,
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
    snackbarHostState: SnackbarHostState
) = runCatching {
    // The engine call is the only step inside runCatching, so only its failure turns into a failed
    // Result.
    engine.value.updateBookSettings(bookId, title, src, trg, parallel)
}.onSuccess {
    // There is no onFailure branch. When the update throws, nothing is refreshed or shown here,
    // and the error exists only in the returned Result for the caller to handle. Unlike the delete
    // path, no main-thread step runs first.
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
