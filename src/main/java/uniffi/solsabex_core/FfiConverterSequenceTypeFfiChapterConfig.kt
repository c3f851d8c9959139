/*
 * A list of FfiChapterConfig: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiChapterConfig: FfiConverterRustBuffer<List<FfiChapterConfig>> {
    /**
     * Each chapter is read in full before the next one begins, so the buffer must hold the
     * chapters back to back in the order they were written.
     */
    override fun read(buf: ByteBuffer): List<FfiChapterConfig> {
        val len = buf.getInt()
        return List<FfiChapterConfig>(len) {
            FfiConverterTypeFfiChapterConfig.read(buf)
        }
    }

    /**
     * For two chapters whose encodings take a and b bytes, the total is 4 + a + b. Zero chapters
     * give 4.
     */
    override fun allocationSize(value: List<FfiChapterConfig>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiChapterConfig.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiChapterConfig>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiChapterConfig.write(it, buf)
        }
    }
}
