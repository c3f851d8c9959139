/*
 * Converts FfiReadingStats to and from a byte buffer by passing its five fields, in a fixed order,
 * to per-type converters. read, write and allocationSize must all follow that order, since the
 * buffer holds only values.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiReadingStats : FfiConverterRustBuffer<FfiReadingStats> {
    override fun read(buf: ByteBuffer): FfiReadingStats {
        // bookId is read through the signed Long converter while totalSeconds uses ULong. The two
        // UInt counters sit next to each other, so wordsRead and translationClicks are told apart
        // only by position.
        return FfiReadingStats(
            FfiConverterLong.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterBoolean.read(buf),
        )
    }

    override fun allocationSize(value: FfiReadingStats) = (
            FfiConverterLong.allocationSize(value.`bookId`) +
            FfiConverterULong.allocationSize(value.`totalSeconds`) +
            FfiConverterUInt.allocationSize(value.`wordsRead`) +
            FfiConverterUInt.allocationSize(value.`translationClicks`) +
            FfiConverterBoolean.allocationSize(value.`finished`)
    )

    override fun write(value: FfiReadingStats, buf: ByteBuffer) {
            FfiConverterLong.write(value.`bookId`, buf)
            FfiConverterULong.write(value.`totalSeconds`, buf)
            FfiConverterUInt.write(value.`wordsRead`, buf)
            FfiConverterUInt.write(value.`translationClicks`, buf)
            FfiConverterBoolean.write(value.`finished`, buf)
    }
}
