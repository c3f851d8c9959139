/*
 * Encodes FfiExplainMode as a four-byte one-based ordinal, so reordering its constants changes the
 * encoded values.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiExplainMode: FfiConverterRustBuffer<FfiExplainMode> {
    override fun read(buf: ByteBuffer) = try {
        // Tag 1 maps to the first constant; a tag of 0 or past the last constant throws.
        FfiExplainMode.values()[buf.int - 1]
    } catch (e: IndexOutOfBoundsException) {
        throw RuntimeException("invalid enum value, something is very wrong!!", e)
    }

    override fun allocationSize(value: FfiExplainMode) = 4UL

    override fun write(value: FfiExplainMode, buf: ByteBuffer) {
        buf.putInt(value.ordinal + 1)
    }
}
