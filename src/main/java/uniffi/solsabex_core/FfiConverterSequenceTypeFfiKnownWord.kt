/*
 * A list of FfiKnownWord: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiKnownWord: FfiConverterRustBuffer<List<FfiKnownWord>> {
    /**
     * An empty list on the wire is just the four bytes of a zero count. Reading it returns an
     * empty list without calling FfiConverterTypeFfiKnownWord.
     */
    override fun read(buf: ByteBuffer): List<FfiKnownWord> {
        val len = buf.getInt()
        return List<FfiKnownWord>(len) {
            FfiConverterTypeFfiKnownWord.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiKnownWord>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiKnownWord.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * Write order must mirror read: the count first, then each word in list order.
     */
    override fun write(value: List<FfiKnownWord>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiKnownWord.write(it, buf)
        }
    }
}
