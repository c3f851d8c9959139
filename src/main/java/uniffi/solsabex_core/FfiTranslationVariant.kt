/*
 * Groups translations and examples under an optional part of speech.
 */
package uniffi.solsabex_core

data class FfiTranslationVariant (
    var `partOfSpeech`: kotlin.String?, 
    var `translations`: List<kotlin.String>, 
    var `examples`: List<kotlin.String>
) {
    companion object
}
