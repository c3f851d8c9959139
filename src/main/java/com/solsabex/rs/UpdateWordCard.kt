/*
 * Edits an existing word card, found by its id, by replacing its translation, transcription and
 * context sentence through the engine, then refreshes all dependent UI states through refreshAll.
 * Unlike saving, it never reads the languages or the open chapter. The engine call runs on the
 * calling thread, and runCatching turns any exception it throws into an "Update card failed"
 * notice.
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

fun updateWordCard(
    cardId: Long,
    translation: String,
    transcription: String?,
    contextSentence: String?,
    engineState: MutableState<SolsaBexEngine>,
    scope: CoroutineScope,
    appSettingsState: MutableState<AppSettings>,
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
    // A failed update shows its notice; the lists are refreshed either way.
    runCatching {
        // The engine is read from state at call time, so an engine swapped in by a reload is the
        // one used.
        engineState.value.updateWordCard(
            cardId,
            translation,
            transcription,
            contextSentence
        )
    }.onFailure { showNotice(scope, snackbarHostState, "Update card failed: ${it.message}") }
    // appSettingsState is passed only so that refreshAll has it; this method itself never reads
    // settings.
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
