/*
 * Fetches a chapter view (a null chPath: the bookmarked chapter, else the first) and the book's
 * table of contents from the engine, then hands both to showOpenedBook on the main thread; an
 * exception anywhere in that sequence becomes a "Cannot open book" snackbar instead.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiChapterConfig
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.SolsaBexEngine

internal suspend fun openBookById(
    bookId: Long,
    chPath: String?,
    engine: MutableState<SolsaBexEngine>,
    paraIdx: UInt?,
    activeChapter: MutableState<FfiReaderChapterView?>,
    jumpParagraphIndex: MutableState<UInt?>,
    toc: MutableState<List<FfiChapterConfig>>,
    selectedTab: MutableIntState,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    runCatching {
        val view = engine.value.openChapter(bookId, chPath)
        // Runs only if openChapter returned, so a chapter that fails to open also skips the
        // table-of-contents fetch.
        val list = engine.value.listToc(bookId)
        withContext(Dispatchers.Main) {
            showOpenedBook(view, paraIdx, list, activeChapter, jumpParagraphIndex, toc, selectedTab)
        }
    }.onFailure { e ->
        withContext(Dispatchers.Main) {
            // The error notice is raised on the main thread, using the caller's scope and snackbar
            // host.
            showOpenBookFailure(e, scope, snackbarHostState)
        }
    }
}
