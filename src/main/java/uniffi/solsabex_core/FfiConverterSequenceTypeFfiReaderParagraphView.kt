/*
 * A list of FfiReaderParagraphView: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiReaderParagraphView: FfiConverterRustBuffer<List<FfiReaderParagraphView>> {
    /**
     * Views are read one after another from the current position. A count of zero returns an empty
     * list after consuming only four bytes.
     */
    override fun read(buf: ByteBuffer): List<FfiReaderParagraphView> {
        val len = buf.getInt()
        return List<FfiReaderParagraphView>(len) {
            FfiConverterTypeFfiReaderParagraphView.read(buf)
        }
    }

    /**
     * Views can differ in size, so each one is measured separately. The sum is what
     * lowerIntoRustBuffer allocates before write runs.
     */
    override fun allocationSize(value: List<FfiReaderParagraphView>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiReaderParagraphView.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    /**
     * The count goes first, then the views in list order.
     */
    override fun write(value: List<FfiReaderParagraphView>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiReaderParagraphView.write(it, buf)
        }
    }
}
