/*
 * A list of FfiBookMeta: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiBookMeta: FfiConverterRustBuffer<List<FfiBookMeta>> {
    override fun read(buf: ByteBuffer): List<FfiBookMeta> {
        val len = buf.getInt()
        return List<FfiBookMeta>(len) {
            FfiConverterTypeFfiBookMeta.read(buf)
        }
    }

    /**
     * Sizes are summed item by item because each FfiBookMeta can encode to a different length. The
     * header adds 4, so an empty list is 4 bytes.
     */
    override fun allocationSize(value: List<FfiBookMeta>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiBookMeta.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * Items are written in iteration order, and read restores them by index.
     */
    override fun write(value: List<FfiBookMeta>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiBookMeta.write(it, buf)
        }
    }
}
