/*
 * Converts an FfiParagraphHit to and from a byte buffer by passing its four fields, in a fixed
 * order, to the converter for each field's type. The buffer carries no field names, so read, write
 * and allocationSize must all keep that same order.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiParagraphHit : FfiConverterRustBuffer<FfiParagraphHit> {
    override fun read(buf: ByteBuffer): FfiParagraphHit {
        return FfiParagraphHit(
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
        )
    }

    /**
     * Adds up each field's encoded size so the buffer can be sized before write fills it.
     */
    override fun allocationSize(value: FfiParagraphHit) = (
            FfiConverterString.allocationSize(value.`chapterPath`) +
            FfiConverterUInt.allocationSize(value.`paragraphIndex`) +
            FfiConverterString.allocationSize(value.`original`) +
            FfiConverterOptionalString.allocationSize(value.`translation`)
    )

    override fun write(value: FfiParagraphHit, buf: ByteBuffer) {
            FfiConverterString.write(value.`chapterPath`, buf)
            FfiConverterUInt.write(value.`paragraphIndex`, buf)
            FfiConverterString.write(value.`original`, buf)
            FfiConverterOptionalString.write(value.`translation`, buf)
    }
}
