/*
 * Converts FfiEmphasisSpan to and from a ByteBuffer as seven fields in a fixed order. The fields
 * are an id, a chapter path, a paragraph index, start and end byte positions, a color string and
 * an optional note. read, allocationSize and write must keep the same field order, because the
 * buffer holds only the values laid end to end.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiEmphasisSpan : FfiConverterRustBuffer<FfiEmphasisSpan> {
    override fun read(buf: ByteBuffer): FfiEmphasisSpan {
        return FfiEmphasisSpan(
            id = FfiConverterLong.read(buf),
            chapterPath = FfiConverterString.read(buf),
            paragraphIndex = FfiConverterUInt.read(buf),
            startByte = FfiConverterUInt.read(buf),
            endByte = FfiConverterUInt.read(buf),
            colorHex = FfiConverterString.read(buf),
            note = FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: FfiEmphasisSpan) = (
            FfiConverterLong.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.chapterPath) +
            FfiConverterUInt.allocationSize(value.paragraphIndex) +
            FfiConverterUInt.allocationSize(value.startByte) +
            FfiConverterUInt.allocationSize(value.endByte) +
            FfiConverterString.allocationSize(value.colorHex) +
            FfiConverterOptionalString.allocationSize(value.note)
    )

    override fun write(value: FfiEmphasisSpan, buf: ByteBuffer) {
        FfiConverterLong.write(value.id, buf)
        FfiConverterString.write(value.chapterPath, buf)
        FfiConverterUInt.write(value.paragraphIndex, buf)
        // startByte comes before endByte in the buffer, and both use the same converter. Swapping
        // these two lines, or the matching ones in read, would silently swap the range bounds
        // instead of failing.
        FfiConverterUInt.write(value.startByte, buf)
        FfiConverterUInt.write(value.endByte, buf)
        FfiConverterString.write(value.colorHex, buf)
        FfiConverterOptionalString.write(value.note, buf)
    }
}
