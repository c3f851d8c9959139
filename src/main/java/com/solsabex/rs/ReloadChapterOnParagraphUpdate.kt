/*
 * Saves a user-edited paragraph translation through the engine, re-opens the same chapter to get a
 * fresh view, publishes that view on the main dispatcher, and then starts a full refresh of the
 * library, statistics and card lists. All shared state comes in as Compose state holders owned by
 * the caller.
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
import uniffi.solsabex_core.FfiWordCard
import uniffi.solsabex_core.SolsaBexEngine

internal suspend fun reloadChapterOnParagraphUpdate(
    view: FfiReaderChapterView,
    paragraph: FfiReaderParagraphView,
    translation: String,
    engine: MutableState<SolsaBexEngine>,
    activeChapter: MutableState<FfiReaderChapterView?>,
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
    // Store the edited paragraph translation, then re-open the chapter to pick up the change.
    runCatching {
        // Runs on the caller's dispatcher. Both engine calls share one runCatching, so if the
        // update throws, openChapter is skipped and only the failure notice below runs.
        engine.value.updateParagraphTranslation(
            view.bookId,
            view.chapterPath,
            paragraph.index,
            translation,
        )
        // Must come after the update so the returned view already holds the new translation; its
        // result becomes the success value.
        engine.value.openChapter(view.bookId, view.chapterPath)
    }.onSuccess { updated ->
        withContext(Dispatchers.Main) {
            // Compose state is written on the main dispatcher; the refresh below resumes on the
            // caller's context.
            applyChapterUpdate(updated, activeChapter)
        }
        // Refresh library, stats and practice decks.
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
    }.onFailure { err -> showNotice(scope, snackbarHostState, "Translation edit failed: ${err.message}") }
}
