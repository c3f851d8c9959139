/*
 * Converts FfiCardExportFormat to and from a four-byte Int built from its ordinal shifted by one.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiCardExportFormat: FfiConverterRustBuffer<FfiCardExportFormat> {
    override fun read(buf: ByteBuffer) = try {
        // The value 1 means the first constant, so 0, negatives or values past the last constant
        // throw a RuntimeException.
        FfiCardExportFormat.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiCardExportFormat) = 4UL

    override fun write(value: FfiCardExportFormat, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
