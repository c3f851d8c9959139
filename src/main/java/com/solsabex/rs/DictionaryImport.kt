/*
 * Imports an offline dictionary picked by URI. The file is read whole into memory and handed to
 * the engine with the current source and target languages. The outcome is reported on the main
 * thread. On success every cached list and counter is reloaded through refreshAll. On any thrown
 * error only a failure status is reported and no other state is refreshed.
 */
package com.solsabex.rs

import android.net.Uri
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
import uniffi.solsabex_core.FfiReadingStats
import uniffi.solsabex_core.FfiWordCard
import uniffi.solsabex_core.SolsaBexEngine

/**
 * Most state holders are only forwarded to refreshAll and the report helpers; this function
 * assigns none of them directly.
 */
internal suspend fun MainActivity.importDictionary(
    uri: Uri,
    engineState: MutableState<SolsaBexEngine>,
    appSettingsState: MutableState<AppSettings>,
    settingsStatusState: MutableState<String?>,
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
    // Any exception from the name lookup, the read or the engine call goes to onFailure.
    runCatching {
        val name = resolveDisplayName(uri) ?: "dict.tsv"
        // A null stream becomes an IllegalStateException through error, which takes the same
        // failure path.
        val bytes = contentResolver.openInputStream(uri)?.use { it.readBytes() }
            ?: error("Cannot read dictionary file")
        // The engine and both languages are read from state at call time, so a later settings
        // change does not affect this import.
        engineState.value
            .importOfflineDictionaryBytes(
                name,
                bytes,
                appSettingsState.value.sourceLang,
                appSettingsState.value.targetLang,
            )
    }.onSuccess { imported ->
        withContext(Dispatchers.Main) {
            reportDictImported(imported, settingsStatusState)
        }
        refreshAll(
            scope = scope,
            engine = engineState,
            appSettings = appSettingsState,
            books = booksState,
            cards = cardsState,
            dueCards = dueCardsState,
            knownWords = knownWordsState,
            globalStats = globalStatsState,
            bookStats = bookStatsState,
            offlineDictCount = offlineDictCountState,
            providerStatuses = providerStatusesState,
            snackbarHostState = snackbarHostState,
        )
    }.onFailure { err ->
        withContext(Dispatchers.Main) {
            reportDictImportFailed(err, settingsStatusState)
        }
    }
}
