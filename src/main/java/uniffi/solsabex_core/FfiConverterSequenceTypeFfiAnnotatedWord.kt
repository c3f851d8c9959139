/*
 * A list of FfiAnnotatedWord: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiAnnotatedWord: FfiConverterRustBuffer<List<FfiAnnotatedWord>> {
    /**
     * List calls the lambda once per index from 0 upward, so each call reads the next word in the
     * buffer. A count of 0 gives an empty list and reads nothing more.
     */
    override fun read(buf: ByteBuffer): List<FfiAnnotatedWord> {
        val len = buf.getInt()
        return List<FfiAnnotatedWord>(len) {
            FfiConverterTypeFfiAnnotatedWord.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiAnnotatedWord>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiAnnotatedWord.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * The count is written before any item, because read needs it first.
     */
    override fun write(value: List<FfiAnnotatedWord>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiAnnotatedWord.write(it, buf)
        }
    }
}
