/*
 * Record pairing a normalized word with its occurrence count and status.
 */
package uniffi.solsabex_core

data class FfiWordFrequency (
    var `normalized`: kotlin.String, 
    var `occurrences`: kotlin.UInt, 
    var `status`: FfiWordStatus
) {
    public companion object
}
