/*
 * Four states a word can carry, declared in this order.
 */
package uniffi.solsabex_core

enum class FfiWordStatus {
    
    NEW,
    LEARNING,
    KNOWN,
    IGNORED;

    public companion object
}
