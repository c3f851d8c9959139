/*
 * A list of FfiEmphasisSpan: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiEmphasisSpan: FfiConverterRustBuffer<List<FfiEmphasisSpan>> {
    /**
     * Exactly len spans are read. If bytes are still unread when a buffer is lifted,
     * liftFromRustBuffer rejects it as junk.
     */
    override fun read(buf: ByteBuffer): List<FfiEmphasisSpan> {
        val len = buf.getInt()
        return List<FfiEmphasisSpan>(len) {
            FfiConverterTypeFfiEmphasisSpan.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiEmphasisSpan>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiEmphasisSpan.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * The count written is the list's Int size, so it always fits the four-byte field that read
     * expects.
     */
    override fun write(value: List<FfiEmphasisSpan>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiEmphasisSpan.write(it, buf)
        }
    }
}
