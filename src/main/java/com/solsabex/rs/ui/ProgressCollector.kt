/*
 * Maps a visible list position to the chapter paragraph's own index before reporting progress.
 */
package com.solsabex.rs.ui

import kotlinx.coroutines.flow.FlowCollector
import uniffi.solsabex_core.FfiReaderChapterView

internal class ProgressCollector(
    private val chapter: FfiReaderChapterView,
    private val onProgressChanged: (paragraphIndex: UInt, scrollOffset: Int) -> Unit,
) : FlowCollector<Pair<Int, Int>> {
    override suspend fun emit(value: Pair<Int, Int>) {
        val (idx, off) = value
        // A position past the paragraph list reports nothing; otherwise the paragraph's stored
        // index is reported, not the list position.
        chapter.paragraphs.getOrNull(idx)?.let { onProgressChanged(it.index, off) }
    }
}
