/*
 * A list of FfiTtsItem: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiTtsItem: FfiConverterRustBuffer<List<FfiTtsItem>> {
    /**
     * The count decides how many items are decoded. A count of 0 gives an empty list after reading
     * just four bytes.
     */
    override fun read(buf: ByteBuffer): List<FfiTtsItem> {
        val len = buf.getInt()
        return List<FfiTtsItem>(len) {
            FfiConverterTypeFfiTtsItem.read(buf)
        }
    }

    /**
     * The total is each item's own size plus 4 for the count. For example, items of 6 and 9 bytes
     * give 19.
     */
    override fun allocationSize(value: List<FfiTtsItem>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiTtsItem.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiTtsItem>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiTtsItem.write(it, buf)
        }
    }
}
