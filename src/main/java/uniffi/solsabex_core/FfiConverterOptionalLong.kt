/*
 * Nullable Long: a one-byte tag, 0 for null, or 1 followed by the value.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterOptionalLong: FfiConverterRustBuffer<Long?> {
    /**
     * A tag of 0 returns null without reading further. Any other tag is followed by eight bytes
     * read as a long.
     */
    override fun read(buf: ByteBuffer): Long? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterLong.read(buf)
    }

    override fun allocationSize(value: Long?): ULong {
        if (value == null) {
            return 1UL
        } else {
            // A present value always takes 1 + 8 = 9 bytes, whatever the number, while null takes
            // one byte.
            return 1UL + FfiConverterLong.allocationSize(value)
        }
    }

    override fun write(value: Long?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterLong.write(value, buf)
        }
    }
}
