/*
 * A list of FfiWordFrequency: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiWordFrequency: FfiConverterRustBuffer<List<FfiWordFrequency>> {
    /**
     * Read and write agree on the layout: a signed four-byte count, then that many frequencies
     * back to back with no separators.
     */
    override fun read(buf: ByteBuffer): List<FfiWordFrequency> {
        val len = buf.getInt()
        return List<FfiWordFrequency>(len) {
            FfiConverterTypeFfiWordFrequency.read(buf)
        }
    }

    /**
     * For three entries of 8 bytes each this gives 4 + 24 = 28. An empty list gives 4.
     */
    override fun allocationSize(value: List<FfiWordFrequency>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiWordFrequency.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * Entries are written in list order, and read restores them by index.
     */
    override fun write(value: List<FfiWordFrequency>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiWordFrequency.write(it, buf)
        }
    }
}
