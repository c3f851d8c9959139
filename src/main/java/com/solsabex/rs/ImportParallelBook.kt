/*
 * Imports a book from raw bytes through the engine, opens one of its chapters and fetches its
 * table of contents. It hands these to openImportedBookSetup on the main dispatcher, then
 * refreshes the wider app state with refreshAll. Any throwable from these steps, including
 * refreshAll, is caught by runCatching and passed to importFailureNotice, also on the main
 * dispatcher.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiGlobalReadingStats
import uniffi.solsabex_core.FfiBookMeta
import uniffi.solsabex_core.FfiKnownWord
import uniffi.solsabex_core.FfiProviderLatency
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiReadingStats
import uniffi.solsabex_core.FfiWordCard
import uniffi.solsabex_core.SolsaBexEngine

internal suspend fun importParallelBook(
    filename: String,
    sbBytes: ByteArray,
    srcLang: String,
    trgLang: String,
    engine: MutableState<SolsaBexEngine>,
    activeChapter: MutableState<FfiReaderChapterView?>,
    jumpParagraphIndex: MutableState<UInt?>,
    toc: MutableState<List<FfiChapterConfig>>,
    selectedTab: MutableIntState,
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
    runCatching {
        // The returned metadata supplies the id that both following engine calls need, so this
        // call must come first.
        val meta = engine.value.importBookBytes(filename, sbBytes, srcLang, trgLang)
        val view = engine.value.openChapter(meta.id, null)
        val bookToc = engine.value.listToc(meta.id)
        
        // Engine calls run on the caller's dispatcher, and only the Compose state writes move to
        // Dispatchers.Main.
        withContext(Dispatchers.Main) {
            openImportedBookSetup(view, bookToc, activeChapter, jumpParagraphIndex, toc, selectedTab)
        }

        // Runs after the chapter is set up, so if it fails the new chapter stays active while the
        // notice is shown.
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
    }.onFailure { err ->
        withContext(Dispatchers.Main) {
            // This handler only reports the error. Steps that already succeeded, such as the
            // import when listToc throws, are not reversed here.
            importFailureNotice(err, scope, snackbarHostState)
        }
    }
}
