package com.solsabex.rs

import androidx.compose.runtime.MutableState
import uniffi.solsabex_core.FfiParagraphHit
import uniffi.solsabex_core.FfiReaderChapterView
import uniffi.solsabex_core.SolsaBexEngine

/** Aktif bölüm yoksa veya arama başarısızsa boş liste. */
suspend fun searchBookParagraphs(
    activity: MainActivity,
    activeChapter: MutableState<FfiReaderChapterView?>,
    engine: MutableState<SolsaBexEngine>,
    q: String,
): List<FfiParagraphHit> =
    activeChapter.value?.let { ch ->
        runCatching { engine.value.searchInBook(ch.bookId, q, 25u) }.getOrElse { emptyList() }
    }
        ?: emptyList()
