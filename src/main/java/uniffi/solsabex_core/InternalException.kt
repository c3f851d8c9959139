/*
 * Exception type that carries only a message, with no cause.
 */
package uniffi.solsabex_core

class InternalException(message: String) : kotlin.Exception(message)
