/*
 * A list of FfiParagraphHit: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiParagraphHit: FfiConverterRustBuffer<List<FfiParagraphHit>> {
    /**
     * Hits come back in the order they were written, because the List constructor fills indices
     * from 0 upward and each read advances the shared buffer.
     */
    override fun read(buf: ByteBuffer): List<FfiParagraphHit> {
        val len = buf.getInt()
        return List<FfiParagraphHit>(len) {
            FfiConverterTypeFfiParagraphHit.read(buf)
        }
    }

    /**
     * The total must equal what write produces, because lowerIntoRustBuffer sizes its allocation
     * from it and then records the written length as len.
     */
    override fun allocationSize(value: List<FfiParagraphHit>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiParagraphHit.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiParagraphHit>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiParagraphHit.write(it, buf)
        }
    }
}
