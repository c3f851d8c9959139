/*
 * Nullable FfiBookmark: a one-byte tag, 0 for null, or 1 followed by the value.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterOptionalTypeFfiBookmark: FfiConverterRustBuffer<FfiBookmark?> {
    /**
     * Any tag other than 0 counts as present, so the bookmark's own reader then consumes the bytes
     * that follow.
     */
    override fun read(buf: ByteBuffer): FfiBookmark? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeFfiBookmark.read(buf)
    }

    override fun allocationSize(value: FfiBookmark?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeFfiBookmark.allocationSize(value)
        }
    }

    /**
     * The tag is written before the bookmark's bytes. Writing more than allocationSize counted
     * would overflow the buffer that lowerIntoRustBuffer allocated.
     */
    override fun write(value: FfiBookmark?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeFfiBookmark.write(value, buf)
        }
    }
}
