/*
 * Lists eight fixed explanation modes, from explanation through transcription.
 */
package uniffi.solsabex_core

enum class FfiExplainMode {
    EXPLANATION,
    DEFINITIONS,
    EXAMPLES,
    SYNONYMS,
    GRAMMAR,
    INITIAL_FORM,
    ETYMOLOGY,
    TRANSCRIPTION;

    companion object
}
