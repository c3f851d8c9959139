/*
 * A list of FfiGlobalSearchHit: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiGlobalSearchHit: FfiConverterRustBuffer<List<FfiGlobalSearchHit>> {
    /**
     * The hit count comes first, then that many hits are decoded in sequence from the same buffer
     * position.
     */
    override fun read(buf: ByteBuffer): List<FfiGlobalSearchHit> {
        val len = buf.getInt()
        return List<FfiGlobalSearchHit>(len) {
            FfiConverterTypeFfiGlobalSearchHit.read(buf)
        }
    }

    /**
     * map first builds a list of per-hit sizes, then sums it. For example, three hits of 10, 12
     * and 8 bytes give 4 + 30 = 34.
     */
    override fun allocationSize(value: List<FfiGlobalSearchHit>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiGlobalSearchHit.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * Count first, then each hit in list order, which matches the layout read consumes.
     */
    override fun write(value: List<FfiGlobalSearchHit>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiGlobalSearchHit.write(it, buf)
        }
    }
}
