/*
 * Mutable data record for one saved word card: text and normalized form, translation, optional
 * transcription, context and book id, languages, epoch-millisecond times and unsigned review
 * counters.
 */
package uniffi.solsabex_core

data class FfiWordCard (
    var `id`: kotlin.Long, 
    var `word`: kotlin.String, 
    var `normalized`: kotlin.String, 
    var `translation`: kotlin.String, 
    var `transcription`: kotlin.String?, 
    var `contextSentence`: kotlin.String?, 
    var `sourceLang`: kotlin.String, 
    var `targetLang`: kotlin.String, 
    var `bookId`: kotlin.Long?, 
    var `createdAtEpochMs`: kotlin.Long, 
    var `reviewCount`: kotlin.UInt, 
    var `correctCount`: kotlin.UInt, 
    var `nextReviewEpochMs`: kotlin.Long
) {
    public companion object
}
