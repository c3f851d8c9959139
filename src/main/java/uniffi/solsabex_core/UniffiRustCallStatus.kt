/*
 * JNA mapping of the per-call status the native side writes: a code byte plus an error buffer.
 */
package uniffi.solsabex_core

import com.sun.jna.Structure

/**
 * The field order must match the native struct layout, or JNA reads code and error_buf from the
 * wrong offsets.
 */
@Structure.FieldOrder("code", "error_buf")
public open class UniffiRustCallStatus : Structure() {
    @JvmField var code: Byte = 0
    @JvmField var error_buf: RustBuffer.ByValue = RustBuffer.ByValue()

    fun isSuccess(): Boolean {
        return code == 0.toByte()
    }

    fun isError(): Boolean {
        return code == 1.toByte()
    }

    fun isPanic(): Boolean {
        return code == 2.toByte()
    }

    /**
     * The by-value variant is needed when a status is passed or returned as a whole struct.
     */
    class ByValue : UniffiRustCallStatus(), Structure.ByValue

    companion object {
        fun create(code: Byte, errorBuf: RustBuffer.ByValue): UniffiRustCallStatus.ByValue {
            return UniffiRustCallStatus.ByValue().also {
                it.code = code
                it.error_buf = errorBuf
            }
        }
    }
}
