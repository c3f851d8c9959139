/*
 * Reads a book the user picked through a content URI and passes its bytes to the engine's import,
 * along with the current source and target languages. It then opens a chapter of the new book and
 * its table of contents by the returned id, and shows them on the main thread. After that it
 * refreshes every library, card and statistics state. Any throwable from reading, importing,
 * opening or refreshing is caught and reported on the main thread instead of propagating.
 */
package com.solsabex.rs

import android.net.Uri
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

internal suspend fun MainActivity.importPickedBook(
    uri: Uri,
    engine: MutableState<SolsaBexEngine>,
    appSettings: MutableState<AppSettings>,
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
    snackbarHostState: SnackbarHostState,
) {
    try {
        // When no display name resolves, the engine receives "book.txt" as the file name.
        val fileName = resolveDisplayName(uri) ?: "book.txt"
        val stream = contentResolver.openInputStream(uri) ?: error("Cannot read selected file")
        // `use` closes the stream even if reading throws, and the whole file is held in memory at
        // once.
        val bytes = stream.use { it.readBytes() }
        val meta = engine.value.importBookBytes(
            fileName,
            bytes,
            appSettings.value.sourceLang,
            appSettings.value.targetLang,
        )
        // Depends on the id returned by the import, so it must run after the import succeeds.
        val view = engine.value.openChapter(meta.id, null)
        val chapters = engine.value.listToc(meta.id)
        // Engine calls stay on the caller's dispatcher, and only the UI state updates switch to
        // Main.
        withContext(Dispatchers.Main) {
            applyBookPick(view, chapters, activeChapter, jumpParagraphIndex, toc, selectedTab)
        }
        // This call is still inside the try, so a refresh failure is also reported as an import
        // failure.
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
            snackbarHostState,
        )
    } catch (err: Throwable) {
        withContext(Dispatchers.Main) { showImportError(err, scope, snackbarHostState) }
    }
}
