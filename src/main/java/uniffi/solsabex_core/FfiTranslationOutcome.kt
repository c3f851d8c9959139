/*
 * One translation result: primary text, optional transcription, variants, provider, whether it
 * came from cache, and latency.
 */
package uniffi.solsabex_core

data class FfiTranslationOutcome (
    var `sourceText`: kotlin.String, 
    var `primaryTranslation`: kotlin.String, 
    var `transcription`: kotlin.String?, 
    var `variants`: List<FfiTranslationVariant>, 
    var `providerId`: kotlin.String, 
    var `fromCache`: kotlin.Boolean, 
    var `latencyMs`: kotlin.ULong
) {
    companion object
}
