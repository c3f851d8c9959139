/*
 * Converts a call's error buffer into a typed error.
 */
package uniffi.solsabex_core

public interface UniffiRustCallStatusErrorHandler<E> {
    public fun lift(error_buf: RustBuffer.ByValue): E;
}
