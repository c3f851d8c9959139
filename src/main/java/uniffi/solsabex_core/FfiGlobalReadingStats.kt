/*
 * Holds a mutable snapshot of library-wide reading counters. Only totalSeconds is a ULong, and the
 * other counts are UInt.
 */
package uniffi.solsabex_core

/**
 * Global aggregate reading statistics.
 */
data class FfiGlobalReadingStats (
    var `totalBooks`: kotlin.UInt,
    var `finishedBooks`: kotlin.UInt,
    var `totalSeconds`: kotlin.ULong,
    var `totalWordsRead`: kotlin.UInt,
    var `totalTranslationClicks`: kotlin.UInt,
    var `totalWordCards`: kotlin.UInt,
    var `dueReviewCards`: kotlin.UInt
) {
    companion object
}
