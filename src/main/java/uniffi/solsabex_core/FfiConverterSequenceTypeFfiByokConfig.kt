/*
 * A list of FfiByokConfig: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiByokConfig: FfiConverterRustBuffer<List<FfiByokConfig>> {
    /**
     * The count is a signed int, so a negative count makes the List constructor throw rather than
     * return a list. Otherwise exactly that many configs are read.
     */
    override fun read(buf: ByteBuffer): List<FfiByokConfig> {
        val len = buf.getInt()
        return List<FfiByokConfig>(len) {
            FfiConverterTypeFfiByokConfig.read(buf)
        }
    }

    override fun allocationSize(value: List<FfiByokConfig>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiByokConfig.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * This must write no more bytes than allocationSize counted, because the buffer is allocated
     * from that figure first.
     */
    override fun write(value: List<FfiByokConfig>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiByokConfig.write(it, buf)
        }
    }
}
