/*
 * Translates one word through the shared engine, publishes either the outcome or an error message
 * to Compose state on the main thread, and after a success reloads app-wide state through
 * refreshAll. The translation call runs on the caller's dispatcher; only the state writes are
 * switched to Main.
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

internal suspend fun translateWordAndRefresh(
    word: String,
    ch: FfiReaderChapterView,
    contextSentence: String,
    engine: MutableState<SolsaBexEngine>,
    translationError: MutableState<String?>,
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
    // runCatching turns any exception from translateText into a failure result, so exactly one of
    // the two branches below takes effect.
    val result = runCatching {
        // Languages and book id come from the chapter view, and the sentence is sent as context;
        // the trailing true marks the text as a single word.
        engine.value.translateText(
            word,
            ch.sourceLang,
            ch.targetLang,
            contextSentence,
            ch.bookId,
            true,
        )
    }
    result
        .onSuccess {
            withContext(Dispatchers.Main) {
                // Clearing the error before setting the outcome keeps the UI from holding both at
                // once.
                translationError.value = null
                translationOutcome.value = it
            }
            // The refresh runs only on success, after the outcome is already set.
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
    result
        .onFailure {
            withContext(Dispatchers.Main) {
                translationOutcome.value = null
                // A fixed text stands in when the exception has no message, so a failure never
                // leaves the error null.
                translationError.value = it.message ?: "Translation failed"
            }
        }
}
