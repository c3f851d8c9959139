/*
 * Converts FfiGlobalSearchHit to and from a buffer by chaining one converter per field with no
 * separators. Because of this, read's positional constructor arguments must follow the exact order
 * write uses.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiGlobalSearchHit: FfiConverterRustBuffer<FfiGlobalSearchHit> {
    override fun read(buf: ByteBuffer): FfiGlobalSearchHit {
        // Each converter type here must match write field by field. Swapping the two adjacent
        // String reads would still decode without error, but with bookTitle and chapterPath
        // crossed.
        return FfiGlobalSearchHit(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: FfiGlobalSearchHit) = (
            FfiConverterLong.allocationSize(value.bookId) +
            FfiConverterString.allocationSize(value.bookTitle) +
            FfiConverterString.allocationSize(value.chapterPath) +
            FfiConverterUInt.allocationSize(value.paragraphIndex) +
            FfiConverterString.allocationSize(value.original) +
            FfiConverterOptionalString.allocationSize(value.translation)
    )

    override fun write(value: FfiGlobalSearchHit, buf: ByteBuffer) {
            FfiConverterLong.write(value.bookId, buf)
            FfiConverterString.write(value.bookTitle, buf)
            FfiConverterString.write(value.chapterPath, buf)
            FfiConverterUInt.write(value.paragraphIndex, buf)
            FfiConverterString.write(value.original, buf)
            // translation may be null, so it goes through the optional string converter rather
            // than FfiConverterString.
            FfiConverterOptionalString.write(value.translation, buf)
    }
}
