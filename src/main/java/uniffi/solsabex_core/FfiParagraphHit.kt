package uniffi.solsabex_core

/**
 * A single paragraph search hit.
 */
data class FfiParagraphHit (
    var `chapterPath`: kotlin.String, 
    var `paragraphIndex`: kotlin.UInt, 
    var `original`: kotlin.String, 
    var `translation`: kotlin.String?
)
