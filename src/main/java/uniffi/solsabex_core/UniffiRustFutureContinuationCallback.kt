/*
 * Defines the JNA callback signature native code invokes with a handle and a status byte.
 */
package uniffi.solsabex_core

// Invoked when a Rust future is ready to be polled again.
internal interface UniffiRustFutureContinuationCallback : com.sun.jna.Callback {
    fun callback(`data`: Long, `pollResult`: Byte)
}
