/*
 * Converts FfiGlobalReadingStats to and from a buffer as its seven numeric fields in a fixed
 * order, with no tags or lengths between them. read passes the values to the constructor by
 * position, so write's order, read's order and the constructor's parameter order must all agree.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiGlobalReadingStats: FfiConverterRustBuffer<FfiGlobalReadingStats> {
    override fun read(buf: ByteBuffer): FfiGlobalReadingStats {
        // The third argument uses the ULong converter, for totalSeconds; the others are UInt
        // counts, so swapping it with a neighbour would misalign every later field.
        return FfiGlobalReadingStats(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    override fun allocationSize(value: FfiGlobalReadingStats) = (
            FfiConverterUInt.allocationSize(value.totalBooks) +
            FfiConverterUInt.allocationSize(value.finishedBooks) +
            FfiConverterULong.allocationSize(value.totalSeconds) +
            FfiConverterUInt.allocationSize(value.totalWordsRead) +
            FfiConverterUInt.allocationSize(value.totalTranslationClicks) +
            FfiConverterUInt.allocationSize(value.totalWordCards) +
            FfiConverterUInt.allocationSize(value.dueReviewCards)
    )

    /**
     * Fields are written back to back, and the buffer needs allocationSize(value) bytes free.
     */
    override fun write(value: FfiGlobalReadingStats, buf: ByteBuffer) {
            FfiConverterUInt.write(value.totalBooks, buf)
            FfiConverterUInt.write(value.finishedBooks, buf)
            FfiConverterULong.write(value.totalSeconds, buf)
            FfiConverterUInt.write(value.totalWordsRead, buf)
            FfiConverterUInt.write(value.totalTranslationClicks, buf)
            FfiConverterUInt.write(value.totalWordCards, buf)
            FfiConverterUInt.write(value.dueReviewCards, buf)
    }
}
