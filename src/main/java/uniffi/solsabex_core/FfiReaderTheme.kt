package uniffi.solsabex_core

/**
 * Colour theme of the reader.
 */
enum class FfiReaderTheme {
    
    /**
     * Declaration order fixes the ordinals, with LIGHT at 0 through AMOLED at 3.
     */
    LIGHT,
    SEPIA,
    DARK,
    AMOLED;

    companion object
}
