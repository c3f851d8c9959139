/*
 * Stores each book format as a four-byte integer equal to its ordinal plus one.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiBookFormat : FfiConverterRustBuffer<FfiBookFormat> {
    override fun read(buf: ByteBuffer) = try {
        FfiBookFormat.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiBookFormat) = 4UL

    override fun write(value: FfiBookFormat, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
