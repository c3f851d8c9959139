/*
 * Restores the reading position when a chapter opens by scrolling the paragraph list to one
 * computed index, treating list item positions as paragraph positions.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.lazy.LazyListState
import uniffi.solsabex_core.FfiReaderChapterView

/**
 * Scrolls the lazy list so the target paragraph is visible. Target is
 * `jumpParagraphIndex` if provided, else the chapter's existing bookmark
 * paragraph.
 * No-op when the target is 0 (already at top), out of range, or no bookmark.
 */
internal suspend fun jumpToParagraph(
    jumpParagraphIndex: UInt?,
    chapter: FfiReaderChapterView,
    listState: LazyListState,
) {
    // An explicit index wins over the bookmark: jump 7 with bookmark 3 gives 7, and both null
    // gives 0.
    val target = (jumpParagraphIndex ?: chapter.bookmark?.paragraphIndex)?.toInt() ?: 0
    if (target in 1..<chapter.paragraphs.size) {
        listState.scrollToItem(target)
    }
}
