/*
 * Turns scroll state into reading-position reports; the function stays suspended while its
 * coroutine lives, because the snapshot flow never completes by itself.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import uniffi.solsabex_core.FfiReaderChapterView

/**
 * Watches the visible index + scroll offset and reports each change of the
 * first visible paragraph and its offset to [onProgressChanged].
 */
internal suspend fun observeScrollProgress(
    listState: LazyListState,
    chapter: FfiReaderChapterView,
    onProgressChanged: (paragraphIndex: UInt, scrollOffset: Int) -> Unit,
) {
    // A change in either index or offset emits, while distinctUntilChanged drops snapshots where
    // both are unchanged; ProgressCollector maps the list index to a paragraph.
    snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
        .distinctUntilChanged()
        .collect(ProgressCollector(chapter, onProgressChanged))
}
