/*
 * A list of FfiWordCard: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiWordCard: FfiConverterRustBuffer<List<FfiWordCard>> {
    /**
     * Cards are decoded strictly in order from the buffer's current position, one
     * FfiConverterTypeFfiWordCard.read per index.
     */
    override fun read(buf: ByteBuffer): List<FfiWordCard> {
        val len = buf.getInt()
        return List<FfiWordCard>(len) {
            FfiConverterTypeFfiWordCard.read(buf)
        }
    }

    /**
     * This figure must match write byte for byte, because the buffer is allocated from it before
     * write runs.
     */
    override fun allocationSize(value: List<FfiWordCard>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiWordCard.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * The count is the list's Int size, so it always fits in the four bytes written.
     */
    override fun write(value: List<FfiWordCard>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiWordCard.write(it, buf)
        }
    }
}
