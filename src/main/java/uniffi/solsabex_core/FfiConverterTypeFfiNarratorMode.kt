/*
 * Encodes FfiNarratorMode as a four-byte one-based ordinal, so changing the order of its constants
 * changes the encoded values.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiNarratorMode: FfiConverterRustBuffer<FfiNarratorMode> {
    override fun read(buf: ByteBuffer) = try {
        // A tag of 1 selects the first constant; a tag of 0 or past the last constant throws.
        FfiNarratorMode.values()[buf.int - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiNarratorMode) = 4UL

    override fun write(value: FfiNarratorMode, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
