/*
 * Saves a translation outcome as a word card through the engine, then reopens the chapter so the
 * view shows the new card. On success it updates reader state on the main thread and then asks
 * refreshAll to re-query the shared dashboard state. On failure it shows the exception's message
 * as a notice. The engine calls run on the caller's dispatcher, and every Compose state write is
 * wrapped in Dispatchers.Main.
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
import uniffi.solsabex_core.SolsaBexEngine

/**
 * Saves the translation as a word card, reopens the chapter, updates state,
 * refreshes dashboard data, or shows a notice on failure.
 */
internal suspend fun saveCardAndOpen(
    outcome: FfiTranslationOutcome,
    contextSentence: String?,
    view: FfiReaderChapterView,
    engine: MutableState<SolsaBexEngine>,
    activeChapter: MutableState<FfiReaderChapterView?>,
    translationOutcome: MutableState<FfiTranslationOutcome?>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    // Shared state re-queried by refreshAll after a successful save.
    appSettings: MutableState<AppSettings>,
    books: MutableState<List<FfiBookMeta>>,
    cards: MutableState<List<FfiWordCard>>,
    dueCards: MutableState<List<FfiWordCard>>,
    knownWords: MutableState<List<FfiKnownWord>>,
    globalStats: MutableState<FfiGlobalReadingStats?>,
    bookStats: MutableState<List<FfiReadingStats>>,
    offlineDictCount: MutableLongState,
    providerStatuses: MutableState<List<FfiProviderLatency>>,
) {
    val result =
        runCatching {
            // The card text comes from the outcome, the languages and book come from the current
            // view, and contextSentence is passed through unchanged.
            engine.value.saveWordCard(
                outcome.sourceText,
                outcome.primaryTranslation,
                outcome.transcription,
                contextSentence,
                view.sourceLang,
                view.targetLang,
                view.bookId,
            )
            // If saveWordCard throws, this line is skipped and the failure branch runs. If the
            // save returns but this call throws, the failure notice is shown anyway.
            engine.value.openChapter(view.bookId, view.chapterPath)
        }
    if (result.isSuccess) {
        val nextView = result.getOrThrow()
        withContext(Dispatchers.Main) {
            saveSuccessUpdate(nextView, outcome, activeChapter, translationOutcome, scope, snackbarHostState)
        }
        // This runs after the main-thread update has finished, outside withContext, so the reader
        // view changes before the dashboard lists are re-queried.
        refreshAll(
            scope = scope,
            engine = engine,
            appSettings = appSettings,
            books = books,
            cards = cards,
            dueCards = dueCards,
            knownWords = knownWords,
            globalStats = globalStats,
            bookStats = bookStats,
            offlineDictCount = offlineDictCount,
            providerStatuses = providerStatuses,
            snackbarHostState = snackbarHostState,
        )
    }
    // A Result is either a success or a failure, so exactly one of the two branches runs for each
    // call.
    val err = result.exceptionOrNull()
    if (err != null) {
        withContext(Dispatchers.Main) {
            saveFailureNotice(err, scope, snackbarHostState)
        }
    }
}
