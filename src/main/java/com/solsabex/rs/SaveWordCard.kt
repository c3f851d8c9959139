/*
 * Saves a new word card through the engine, then refreshes every dependent UI state. The card is
 * tagged with the source and target languages from the current settings, and with the open
 * chapter's book id. The engine call is made directly on the calling thread inside runCatching, and
 * any exception it throws becomes a "Save card failed" notice. refreshAll then receives the scope,
 * all the list, statistics, count and status states, and the snackbar host.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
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
    engineState: androidx.compose.runtime.MutableState<SolsaBexEngine>,
    appSettingsState: androidx.compose.runtime.MutableState<AppSettings>,
    activeChapterState: androidx.compose.runtime.MutableState<FfiReaderChapterView?>,
    scope: CoroutineScope,
    booksState: androidx.compose.runtime.MutableState<List<FfiBookMeta>>,
    cardsState: androidx.compose.runtime.MutableState<List<FfiWordCard>>,
    dueCardsState: androidx.compose.runtime.MutableState<List<FfiWordCard>>,
    knownWordsState: androidx.compose.runtime.MutableState<List<FfiKnownWord>>,
    globalStatsState: androidx.compose.runtime.MutableState<FfiGlobalReadingStats?>,
    bookStatsState: androidx.compose.runtime.MutableState<List<FfiReadingStats>>,
    offlineDictCountState: androidx.compose.runtime.MutableLongState,
    providerStatusesState: androidx.compose.runtime.MutableState<List<FfiProviderLatency>>,
    snackbarHostState: SnackbarHostState,
) {
    // A failed save shows its notice; the lists are refreshed either way.
    runCatching {
        // Each state is read once, at call time, so the save uses the engine and settings that are
        // current at that moment.
        val engine = engineState.value
        val sourceLang = appSettingsState.value.sourceLang
        val targetLang = appSettingsState.value.targetLang
        // When no chapter is open the view is null, so null is passed as the book id.
        val view = activeChapterState.value
        engine.saveWordCard(
            word,
            translation,
            transcription,
            contextSentence,
            sourceLang,
            targetLang,
            view?.bookId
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
