/*
 * Deletes a book through the core engine and, only when that call returns without throwing, clears
 * the reader state tied to it and reloads every list and counter the UI shows. A thrown error is
 * instead reported on the main thread. The caller receives the Result of the delete call.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiBookMeta
import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiGlobalReadingStats
import uniffi.solsabex_core.FfiKnownWord
import uniffi.solsabex_core.FfiProviderLatency
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiReadingStats
import uniffi.solsabex_core.FfiWordCard
import uniffi.solsabex_core.SolsaBexEngine

/**
 * Returns the Result of deleteBook alone. An exception thrown later, inside onSuccess or
 * onFailure, is not captured by that Result and reaches the caller. Each state parameter is a
 * holder that the refresh writes into, except activeChapter and toc, which clearChapterIfBook
 * resets.
 */
suspend fun MainActivity.deleteBookAndRefresh(
    bookId: Long,
    engine: MutableState<SolsaBexEngine>,
    activeChapter: MutableState<FfiReaderChapterView?>,
    toc: MutableState<List<FfiChapterConfig>>,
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
) = runCatching { engine.value.deleteBook(bookId) }
    .onSuccess {
        // Reader state is Compose state, so it is reset on the main thread before refreshing.
        withContext(Dispatchers.Main) {
            clearChapterIfBook(bookId, activeChapter, toc)
        }
        // Starts only after the reader reset has finished, because withContext suspends until its
        // block returns. It then runs on the caller's dispatcher, not on Main.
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
    .onFailure { err ->
        withContext(Dispatchers.Main) {
            // Reached only when deleteBook throws. No refresh happens in that case, so the lists
            // keep the values they held before the call.
            showDeleteFailure(err, scope, snackbarHostState)
        }
    }
