/*
 * Nullable ByteArray: a one-byte tag, 0 for null, or 1 followed by the value.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterOptionalByteArray: FfiConverterRustBuffer<ByteArray?> {
    /**
     * Only a tag of exactly 0 means null. Any other tag byte counts as present, so the four-byte
     * length and the bytes are read next.
     */
    override fun read(buf: ByteBuffer): ByteArray? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterByteArray.read(buf)
    }

    override fun allocationSize(value: ByteArray?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // The tag byte adds one to the array's own size, so a 3-byte array needs 1 + 4 + 3 = 8
            // bytes.
            return 1UL + FfiConverterByteArray.allocationSize(value)
        }
    }

    override fun write(value: ByteArray?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            // The tag goes before the array so that read can check for null before consuming
            // anything else.
            buf.put(1)
            FfiConverterByteArray.write(value, buf)
        }
    }
}
