/*
 * Reading totals for one book: time spent, words read, translation clicks and whether it was
 * finished.
 */
package uniffi.solsabex_core

data class FfiReadingStats (
    var `bookId`: kotlin.Long, 
    var `totalSeconds`: kotlin.ULong, 
    var `wordsRead`: kotlin.UInt, 
    var `translationClicks`: kotlin.UInt, 
    var `finished`: kotlin.Boolean
) {
    companion object
}
