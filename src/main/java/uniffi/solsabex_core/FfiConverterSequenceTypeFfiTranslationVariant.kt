/*
 * A list of FfiTranslationVariant: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiTranslationVariant: FfiConverterRustBuffer<List<FfiTranslationVariant>> {
    /**
     * Each variant read advances the same buffer, so variants are returned in written order. After
     * the last one, liftFromRustBuffer fails if any bytes remain.
     */
    override fun read(buf: ByteBuffer): List<FfiTranslationVariant> {
        val len = buf.getInt()
        return List<FfiTranslationVariant>(len) {
            FfiConverterTypeFfiTranslationVariant.read(buf)
        }
    }

    /**
     * For an empty list, only the 4-byte count is counted. Two variants of 20 bytes each would
     * give 44.
     */
    override fun allocationSize(value: List<FfiTranslationVariant>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiTranslationVariant.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * The count precedes the variants, so read can size the list before decoding any of them.
     */
    override fun write(value: List<FfiTranslationVariant>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiTranslationVariant.write(it, buf)
        }
    }
}
