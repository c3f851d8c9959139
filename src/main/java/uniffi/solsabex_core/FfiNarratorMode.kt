/*
 * Defines five narrator modes as a plain Kotlin enum.
 */
package uniffi.solsabex_core

/**
 * Narrator mode. Controls which text variants are spoken
 * per paragraph and in what order.
 */
enum class FfiNarratorMode {
    SOURCE,
    TRANSLATION,
    SOURCE_AND_TRANSLATION,
    TRANSLATION_AND_SOURCE,
    SOURCE_TRANSLATION_SOURCE;
    /**
     * Empty companion lets extensions attach to the enum type itself.
     */
    companion object
}
