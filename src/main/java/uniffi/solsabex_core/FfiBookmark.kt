/*
 * Stores a reading position for a book id, down to paragraph and pixel scroll offset.
 */
package uniffi.solsabex_core

/**
 * 书签（章节 + 段落位置）。
 */
data class FfiBookmark (
    var bookId: kotlin.Long, 
    var chapterPath: kotlin.String, 
    var paragraphIndex: kotlin.UInt, 
    var scrollOffsetPx: kotlin.Int, 
    var updatedAtEpochMs: kotlin.Long
) {
    companion object
}
