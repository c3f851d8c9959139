/*
 * Converts FfiKnownWord to and from a buffer as two strings, a word status and a Long timestamp.
 * These use the same order for read, write and the constructor's parameters.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiKnownWord: FfiConverterRustBuffer<FfiKnownWord> {
    override fun read(buf: ByteBuffer): FfiKnownWord {
        return FfiKnownWord(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeFfiWordStatus.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: FfiKnownWord) = (
            FfiConverterString.allocationSize(value.normalized) +
            FfiConverterString.allocationSize(value.sourceLang) +
            FfiConverterTypeFfiWordStatus.allocationSize(value.status) +
            FfiConverterLong.allocationSize(value.updatedAtEpochMs)
    )

    override fun write(value: FfiKnownWord, buf: ByteBuffer) {
            FfiConverterString.write(value.normalized, buf)
            FfiConverterString.write(value.sourceLang, buf)
            // status is encoded by FfiConverterTypeFfiWordStatus, so its bytes and size come from
            // that converter, not from this one.
            FfiConverterTypeFfiWordStatus.write(value.status, buf)
            FfiConverterLong.write(value.updatedAtEpochMs, buf)
    }
}
