/*
 * A list of FfiReadingStats: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiReadingStats: FfiConverterRustBuffer<List<FfiReadingStats>> {
    /**
     * A negative count makes the List constructor throw. A positive count reads that many stats
     * entries in order.
     */
    override fun read(buf: ByteBuffer): List<FfiReadingStats> {
        val len = buf.getInt()
        return List<FfiReadingStats>(len) {
            FfiConverterTypeFfiReadingStats.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiReadingStats>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiReadingStats.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * If this puts more bytes than allocationSize reported, the fixed-size buffer overflows, and
     * lowerIntoRustBuffer frees it before rethrowing.
     */
    override fun write(value: List<FfiReadingStats>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiReadingStats.write(it, buf)
        }
    }
}
