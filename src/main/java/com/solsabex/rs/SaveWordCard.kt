/*
 * Saves a new word card through the engine, then refreshes every dependent UI state. The card is
 * tagged with the source and target languages from the current settings, and with the open
 * chapter's book id. The engine call is made directly on the calling thread inside runCatching, and
 * any exception it throws becomes a "Save card failed" notice. refreshAll then receives the scope,
 * all the list, statistics, count and status states, and the snackbar host.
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
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiReadingStats
import uniffi.solsabex_core.FfiWordCard
import uniffi.solsabex_core.SolsaBexEngine

fun saveWordCard(
    word: String,
    translation: String,
    transcription: String?,
    contextSentence: String?,
    engineState: MutableState<SolsaBexEngine>,
    appSettingsState: MutableState<AppSettings>,
    activeChapterState: MutableState<FfiReaderChapterView?>,
    scope: CoroutineScope,
    booksState: MutableState<List<FfiBookMeta>>,
    cardsState: MutableState<List<FfiWordCard>>,
    dueCardsState: MutableState<List<FfiWordCard>>,
    knownWordsState: MutableState<List<FfiKnownWord>>,
    globalStatsState: MutableState<FfiGlobalReadingStats?>,
    bookStatsState: MutableState<List<FfiReadingStats>>,
    offlineDictCountState: MutableLongState,
    providerStatusesState: MutableState<List<FfiProviderLatency>>,
    snackbarHostState: SnackbarHostState,
) {
    // A failed save shows its notice; the lists are refreshed either way.
    runCatching {
        // Each state is read once, at call time, so the save uses the engine and settings that are
        // current at that moment. When no chapter is open, null is passed as the book id.
        engineState.value.saveWordCard(
            word,
            translation,
            transcription,
            contextSentence,
            appSettingsState.value.sourceLang,
            appSettingsState.value.targetLang,
            activeChapterState.value?.bookId
        )
    }.onFailure { saveFailureNotice(it, scope, snackbarHostState) }
    refreshAll(
        scope,
        engineState,
        appSettingsState,
        booksState,
        cardsState,
        dueCardsState,
        knownWordsState,
        globalStatsState,
        bookStatsState,
        offlineDictCountState,
        providerStatusesState,
        snackbarHostState
    )
}
