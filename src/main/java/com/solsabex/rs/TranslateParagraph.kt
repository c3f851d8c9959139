/*
 * Runs the engine's translateText on one reader paragraph and hands the result or the thrown error
 * to Compose state on the main thread. The outcome is applied first, and only then does refreshAll
 * reload settings, books, cards, known words, stats, the offline dictionary count and provider
 * statuses from the same engine. A failure skips the refresh entirely.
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
import uniffi.solsabex_core.FfiReaderParagraphView
import uniffi.solsabex_core.FfiReadingStats
import uniffi.solsabex_core.FfiTranslationOutcome
import uniffi.solsabex_core.FfiWordCard
import uniffi.solsabex_core.SolsaBexEngine

// Translates a paragraph, publishes the outcome on the main thread and refreshes all state; errors go to the translation error state.
suspend fun translateParagraph(
    para: FfiReaderParagraphView, ch: FfiReaderChapterView, engineState: MutableState<SolsaBexEngine>, translationErrorState: MutableState<String?>, translationOutcomeState: MutableState<FfiTranslationOutcome?>, scope: CoroutineScope, appSettingsState: MutableState<AppSettings>, booksState: MutableState<List<FfiBookMeta>>, cardsState: MutableState<List<FfiWordCard>>, dueCardsState: MutableState<List<FfiWordCard>>, knownWordsState: MutableState<List<FfiKnownWord>>, globalStatsState: MutableState<FfiGlobalReadingStats?>, bookStatsState: MutableState<List<FfiReadingStats>>, offlineDictCountState: MutableLongState, providerStatusesState: MutableState<List<FfiProviderLatency>>, snackbarHostState: SnackbarHostState
) {
    // runCatching turns any exception from the engine call into a failure result, so engine errors
    // never escape this function, and exactly one of the two branches below runs.
    runCatching {
        // Text is translated from the chapter's source language to its target language for the
        // chapter's book, and the engine is read from state at call time.
        engineState.value.translateText(para.original, ch.sourceLang, ch.targetLang, null, ch.bookId, false)
    }.onSuccess { outcome ->
        withContext(Dispatchers.Main) { applyTranslationOutcome(outcome, translationErrorState, translationOutcomeState) }
        // This runs only after the main-thread update has returned, so the new outcome is already
        // visible when the refresh starts.
        refreshAll(scope, engineState, appSettingsState, booksState, cardsState, dueCardsState, knownWordsState, globalStatsState, bookStatsState, offlineDictCountState, providerStatusesState, snackbarHostState)
    }.onFailure { err -> withContext(Dispatchers.Main) { applyTranslationFailure(err, translationOutcomeState, translationErrorState) } }
}
