/*
 * Stores each status as a four-byte integer equal to its ordinal plus one, so the first constant
 * is written as 1 and read back from index 0.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiWordStatus : FfiConverterRustBuffer<FfiWordStatus> {
    override fun read(buf: ByteBuffer) = try {
        // A 0 or a number past the last constant indexes outside values() and is rethrown as
        // RuntimeException, and reordering the constants changes their encoded numbers.
        FfiWordStatus.values()[buf.getInt() - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiWordStatus) = 4UL

    override fun write(value: FfiWordStatus, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
