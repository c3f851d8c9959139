/*
 * Performs the highlight write and the chapter reload as one guarded step. The active chapter is
 * replaced only when both succeed. If either one throws, the error goes to a snackbar and the
 * previous chapter view stays in place.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.FfiReaderParagraphView
import uniffi.solsabex_core.SolsaBexEngine

// Highlights a paragraph from its start up to endByte, then reloads the chapter so the highlight shows.
suspend fun addHighlight(ch: FfiReaderChapterView, para: FfiReaderParagraphView, endByte: Int, colorHex: String, engineState: MutableState<SolsaBexEngine>, activeChapterState: MutableState<FfiReaderChapterView?>, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    runCatching {
        // The start offset is always 0u and endByte is passed as an unsigned offset, so the
        // highlight always runs from the paragraph's beginning.
        engineState.value.addHighlight(ch.bookId, ch.chapterPath, para.index, 0u, endByte.toUInt(), colorHex, null)
        // As the block's last expression, the reopened chapter becomes the success value that
        // applyChapterUpdate stores.
        engineState.value.openChapter(ch.bookId, ch.chapterPath)
    }.onSuccess { updated -> withContext(Dispatchers.Main) { applyChapterUpdate(updated, activeChapterState) } }.onFailure { err -> withContext(Dispatchers.Main) { showHighlightErrorNotice(err, scope, snackbarHostState) } }
}
