/*
 * Converts FfiException values to and from a byte buffer as a four-byte variant tag followed by
 * the variant's single string field, detail. write picks the tag from the subclass (InvalidInput
 * is 1, through Internal at 6), then writes detail. read reverses this, so the tag numbers and the
 * tag-then-string order must stay identical on both sides. allocationSize must report exactly the
 * bytes write will produce, so a caller can size the buffer first.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiError : FfiConverterRustBuffer<FfiException> {
    override fun read(buf: ByteBuffer): FfiException {
        

        // buf.int consumes the four tag bytes and advances the position, so the string read in
        // each branch starts right after the tag; a tag outside 1..6, such as 0 or 7, throws in
        // the else branch without reading further.
        return when(buf.int) {
            1 -> FfiException.InvalidInput(
                FfiConverterString.read(buf),
                )
            2 -> FfiException.InvalidFormat(
                FfiConverterString.read(buf),
                )
            3 -> FfiException.NotFound(
                FfiConverterString.read(buf),
                )
            4 -> FfiException.Storage(
                FfiConverterString.read(buf),
                )
            5 -> FfiException.TranslationUnavailable(
                FfiConverterString.read(buf),
                )
            6 -> FfiException.Internal(
                FfiConverterString.read(buf),
                )
            else -> throw RuntimeException("invalid error enum value, something is very wrong!!")
        }
    }

    override fun allocationSize(value: FfiException): ULong {
        // Every variant costs the same: 4 bytes of tag plus whatever FfiConverterString reports
        // for detail. A new variant needs a branch here, in read and in write.
        return when(value) {
            is FfiException.InvalidInput -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.detail)
                )
            is FfiException.InvalidFormat -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.detail)
                )
            is FfiException.NotFound -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.detail)
                )
            is FfiException.Storage -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.detail)
                )
            is FfiException.TranslationUnavailable -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.detail)
                )
            is FfiException.Internal -> (
                // Add the size for the Int that specifies the variant plus the size needed for all fields
                4UL
                + FfiConverterString.allocationSize(value.detail)
                )
        }
    }

    /**
     * The tag goes in before detail, matching the order read expects; the buffer must have room
     * for allocationSize(value) bytes.
     */
    override fun write(value: FfiException, buf: ByteBuffer) {
        when(value) {
            is FfiException.InvalidInput -> {
                // This number must equal the one read maps back to InvalidInput, because writing a
                // different number would decode as another variant.
                buf.putInt(1)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is FfiException.InvalidFormat -> {
                buf.putInt(2)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is FfiException.NotFound -> {
                buf.putInt(3)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is FfiException.Storage -> {
                buf.putInt(4)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is FfiException.TranslationUnavailable -> {
                buf.putInt(5)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
            is FfiException.Internal -> {
                buf.putInt(6)
                FfiConverterString.write(value.detail, buf)
                Unit
            }
        }.let { /* this makes the `when` an expression, which ensures it is exhaustive */ }
    }

}
