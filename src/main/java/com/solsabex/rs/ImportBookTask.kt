/*
 * Imports a book from raw bytes through the engine and then switches the UI to reading it. The
 * engine calls run on whatever dispatcher invokes the task. The opened chapter, table of contents
 * and tab are then written together on the main dispatcher. Only after that does refreshAll reload
 * the library lists, stats and provider statuses from the same engine. Any exception along this
 * path, including one thrown by refreshAll, is caught and shown as a snackbar notice.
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

internal class ImportBookTask(
    private val filename: String,
    private val sbBytes: ByteArray,
    private val srcLang: String,
    private val trgLang: String,
    private val engine: MutableState<SolsaBexEngine>,
    private val activeChapter: MutableState<FfiReaderChapterView?>,
    private val jumpParagraphIndex: MutableState<UInt?>,
    private val toc: MutableState<List<FfiChapterConfig>>,
    private val selectedTab: MutableIntState,
    private val scope: CoroutineScope,
    private val appSettings: MutableState<AppSettings>,
    private val books: MutableState<List<FfiBookMeta>>,
    private val cards: MutableState<List<FfiWordCard>>,
    private val dueCards: MutableState<List<FfiWordCard>>,
    private val knownWords: MutableState<List<FfiKnownWord>>,
    private val globalStats: MutableState<FfiGlobalReadingStats?>,
    private val bookStats: MutableState<List<FfiReadingStats>>,
    private val offlineDictCount: MutableLongState,
    private val providerStatuses: MutableState<List<FfiProviderLatency>>,
    private val snackbarHostState: SnackbarHostState,
) {
    /**
     * Must be called from a coroutine. The order of steps matters: openChapter and listToc both
     * take meta.id, so the import has to succeed before either call can run.
     */
    suspend operator fun invoke() {
        runCatching {
            val meta = engine.value
                .importBookBytes(filename, sbBytes, srcLang, trgLang)
            val chapter = engine.value.openChapter(meta.id, null)
            val chapterToc = engine.value.listToc(meta.id)
            withContext(Dispatchers.Main) {
                activeChapter.value = chapter
                // Cleared so that no paragraph index left over from an earlier chapter is applied
                // to the newly opened one.
                jumpParagraphIndex.value = null
                toc.value = chapterToc
                selectedTab.intValue = 4
            }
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
        }.onFailure { e ->
            withContext(Dispatchers.Main) {
                // If e.message is null, the string template inserts the text null, so the notice
                // still appears.
                showNotice(scope, snackbarHostState, "Catalog import failed: ${e.message}")
            }
        }
    }
}
