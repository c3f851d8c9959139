/*
 * Imports a built-in sample book into the engine, opens it in the reader, then refreshes the app's
 * lists and statistics. The book is built as JSON in memory and handed to the engine as bytes. Its
 * first view and table of contents go to Compose state on the main thread, and any failure ends in
 * a snackbar instead of a thrown error.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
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
 * Must run in a coroutine. Engine calls run on the caller's dispatcher, and only the state writes
 * and the failure notice switch to Dispatchers.Main.
 */
suspend fun loadSampleBook(
    appSettings: MutableState<AppSettings>,
    engine: MutableState<SolsaBexEngine>,
    activeChapter: MutableState<FfiReaderChapterView?>,
    jumpParagraphIndex: MutableState<UInt?>,
    toc: MutableState<List<FfiChapterConfig>>,
    selectedTab: MutableIntState,
    scope: CoroutineScope,
    books: MutableState<List<FfiBookMeta>>,
    cards: MutableState<List<FfiWordCard>>,
    dueCards: MutableState<List<FfiWordCard>>,
    knownWords: MutableState<List<FfiKnownWord>>,
    globalStats: MutableState<FfiGlobalReadingStats?>,
    bookStats: MutableState<List<FfiReadingStats>>,
    offlineDictCount: MutableLongState,
    providerStatuses: MutableState<List<FfiProviderLatency>>,
    snackbarHostState: SnackbarHostState
) {
    try {
        // The direction field is built from the current source and target languages, so settings
        // "en" and "uk" give "en-uk".
        val bytes = """
                                {
                                  "name": "The Starlight Harbor",
                                  "author": "SolsaBex Sample",
                                  "direction": "${appSettings.value.sourceLang}-${appSettings.value.targetLang}",
                                  "chapters": [{
                                    "chapterName": "Chapter 1: Arrival",
                                    "paragraphs": [
                                      {"en": "The starlight illuminated the quiet harbor.", "ru": "Зоряне світло освітило тиху гавань."},
                                      {"en": "A distant beacon guided the ship home through the mist.", "ru": "Далекий маяк вів корабель додому крізь туман."},
                                      {"en": "Sailors gathered along the stone pier to share stories.", "ru": "Моряки зібралися вздовж кам'яного причалу, щоб поділитися історіями."}
                                    ]
                                  }]
                                }
                            """.trimIndent().toByteArray()
        // The same language pair is also passed to the engine directly, and the returned
        // metadata's id keys the next two calls.
        val meta = engine.value.importBookBytes("sample_harbor.sb", bytes, appSettings.value.sourceLang, appSettings.value.targetLang)
        val view = engine.value.openChapter(meta.id, null)
        val list = engine.value.listToc(meta.id)
        // The chapter view and the table of contents are both fetched before switching threads, so
        // they reach ShowSampleChapter together.
        withContext(Dispatchers.Main) {
            ShowSampleChapter(view, list, activeChapter, jumpParagraphIndex, toc, selectedTab)()
        }
        // Reached only if the import, the open and the table-of-contents calls all succeeded,
        // because a throw in any of them skips the refresh.
        refreshAll(scope, engine, appSettings, books, cards, dueCards, knownWords, globalStats, bookStats, offlineDictCount, providerStatuses, snackbarHostState)
    } catch (e: Throwable) {
        // Any Throwable from the engine calls or the refresh is reported here on the main thread.
        withContext(Dispatchers.Main) {
            showSampleLoadFailure(e, scope, snackbarHostState)
        }
    }
}
