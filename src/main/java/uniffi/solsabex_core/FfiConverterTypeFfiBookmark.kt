/*
 * Converts FfiBookmark to and from a ByteBuffer as five fields in a fixed order: book id, chapter
 * path, paragraph index, scroll offset and update time. read, allocationSize and write must list
 * the fields identically, because the buffer carries no field names and position alone decides
 * which bytes belong to which field.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiBookmark : FfiConverterRustBuffer<FfiBookmark> {
    override fun read(buf: ByteBuffer): FfiBookmark {
        return FfiBookmark(
            bookId =     FfiConverterLong.read(buf),
            chapterPath =     FfiConverterString.read(buf),
            paragraphIndex =     FfiConverterUInt.read(buf),
            scrollOffsetPx =     FfiConverterInt.read(buf),
            updatedAtEpochMs =     FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: FfiBookmark) = (
            FfiConverterLong.allocationSize(value.bookId) +
            FfiConverterString.allocationSize(value.chapterPath) +
            FfiConverterUInt.allocationSize(value.paragraphIndex) +
            FfiConverterInt.allocationSize(value.scrollOffsetPx) +
            FfiConverterLong.allocationSize(value.updatedAtEpochMs)
    )

    override fun write(value: FfiBookmark, buf: ByteBuffer) {
            FfiConverterLong.write(value.bookId, buf)
            FfiConverterString.write(value.chapterPath, buf)
            FfiConverterUInt.write(value.paragraphIndex, buf)
            FfiConverterInt.write(value.scrollOffsetPx, buf)
            FfiConverterLong.write(value.updatedAtEpochMs, buf)
    }
}
