/*
 * Encodes FfiReaderTheme as a four-byte integer equal to the constant's position plus one, so the
 * first constant is written as 1.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiReaderTheme : FfiConverterRustBuffer<FfiReaderTheme> {
    override fun read(buf: ByteBuffer) = try {
        // A value of 0, or one past the last constant, indexes outside values() and becomes a
        // RuntimeException.
        FfiReaderTheme.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiReaderTheme) = 4UL

    override fun write(value: FfiReaderTheme, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
