/*
 * Encodes a text-to-speech item as chapter path, paragraph index, text and language, with read,
 * allocationSize and write all following that order because the buffer carries no field markers.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiTtsItem : FfiConverterRustBuffer<FfiTtsItem> {
    override fun read(buf: ByteBuffer): FfiTtsItem {
        return FfiTtsItem(
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: FfiTtsItem) = (
            FfiConverterString.allocationSize(value.`chapterPath`) +
            FfiConverterUInt.allocationSize(value.`paragraphIndex`) +
            FfiConverterString.allocationSize(value.`text`) +
            FfiConverterString.allocationSize(value.`language`)
    )

    override fun write(value: FfiTtsItem, buf: ByteBuffer) {
            FfiConverterString.write(value.`chapterPath`, buf)
            // The paragraph index travels as four bytes through FfiConverterUInt, so an index
            // above Int.MAX_VALUE still comes back as the same unsigned value.
            FfiConverterUInt.write(value.`paragraphIndex`, buf)
            FfiConverterString.write(value.`text`, buf)
            FfiConverterString.write(value.`language`, buf)
    }
}
