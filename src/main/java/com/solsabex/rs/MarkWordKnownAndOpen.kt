/*
 * Marks one word as KNOWN in the engine for the chapter's source language, then reopens the same
 * chapter so the returned view reflects the new status. After that it refreshes the shared book,
 * card, known-word, statistics, offline dictionary and provider state. Both engine calls share one
 * runCatching, so a failure in either skips every UI update and shows its notice instead.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiBookMeta
import uniffi.solsabex_core.FfiGlobalReadingStats
import uniffi.solsabex_core.FfiKnownWord
import uniffi.solsabex_core.FfiProviderLatency
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiReadingStats
import uniffi.solsabex_core.FfiTranslationOutcome
import uniffi.solsabex_core.FfiWordCard
import uniffi.solsabex_core.FfiWordStatus
import uniffi.solsabex_core.SolsaBexEngine

/** Kelimeyi bilinen olarak işaretle, sonra aynı bölümü yeniden aç + sözlük/istatistik refresh. */
suspend fun markWordKnownAndOpen(
    word: String,
    ch: FfiReaderChapterView,
    engine: MutableState<SolsaBexEngine>,
    activeChapter: MutableState<FfiReaderChapterView?>,
    translationOutcome: MutableState<FfiTranslationOutcome?>,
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
    val refreshed =
        runCatching {
            // The order matters: the chapter is reopened only after the status write, so the view
            // it builds already has the word as KNOWN. If marking throws, openChapter never runs.
            engine.value.markWordStatus(word, ch.sourceLang, FfiWordStatus.KNOWN)
            engine.value.openChapter(ch.bookId, ch.chapterPath)
        }
    refreshed.onSuccess { v ->
        withContext(Dispatchers.Main) {
            // The new view is applied on the Main dispatcher because it writes Compose state;
            // refreshAll then runs back on the caller's context.
            applyUpdatedChapter(v, activeChapter, translationOutcome)
        }
        // refreshAll runs only on success, so a failed mark leaves the lists and stats untouched.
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
    refreshed.onFailure { showNotice(scope, snackbarHostState, "Mark known failed: ${it.message}") }
}
