package uniffi.solsabex_core

/**
 * A single search hit across the library. Same shape as
 * [`FfiParagraphHit`] but also carries the book's id and title.
 */
data class FfiGlobalSearchHit (
    var `bookId`: kotlin.Long, 
    var `bookTitle`: kotlin.String, 
    var `chapterPath`: kotlin.String, 
    var `paragraphIndex`: kotlin.UInt, 
    var `original`: kotlin.String, 
    var `translation`: kotlin.String?
)
