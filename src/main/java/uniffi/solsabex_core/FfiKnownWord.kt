package uniffi.solsabex_core

/**
 * One row from the user's personal vocabulary.
 */
data class FfiKnownWord (
    /** Normalized form of the word. */
    var `normalized`: kotlin.String, 
    /** Source language this entry belongs to. */
    var `sourceLang`: kotlin.String, 
    /** Current status of the word. */
    var `status`: FfiWordStatus, 
    /** When this row was last touched, in ms since Unix epoch. */
    var `updatedAtEpochMs`: kotlin.Long
)
