/*
 * Converts an FfiReaderParagraphView to and from a byte buffer. It writes the seven fields in a
 * fixed order through per-type converters and reads them back in the same order. The optional
 * strings and the two lists go through their own converters, and allocationSize must add up
 * exactly what write produces.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiReaderParagraphView : FfiConverterRustBuffer<FfiReaderParagraphView> {
    override fun read(buf: ByteBuffer): FfiReaderParagraphView {
        // The two optional strings sit next to each other, so swapping translation and imageRef
        // here or in write would cross their values without any decoding error.
        return FfiReaderParagraphView(
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeFfiAnnotatedWord.read(buf),
            FfiConverterSequenceTypeFfiEmphasisSpan.read(buf),
        )
    }

    override fun allocationSize(value: FfiReaderParagraphView) = (
            FfiConverterUInt.allocationSize(value.`index`) +
            FfiConverterString.allocationSize(value.`original`) +
            FfiConverterOptionalString.allocationSize(value.`translation`) +
            FfiConverterOptionalString.allocationSize(value.`imageRef`) +
            FfiConverterBoolean.allocationSize(value.`isHeading`) +
            FfiConverterSequenceTypeFfiAnnotatedWord.allocationSize(value.`words`) +
            FfiConverterSequenceTypeFfiEmphasisSpan.allocationSize(value.`emphases`)
    )

    override fun write(value: FfiReaderParagraphView, buf: ByteBuffer) {
            FfiConverterUInt.write(value.`index`, buf)
            FfiConverterString.write(value.`original`, buf)
            FfiConverterOptionalString.write(value.`translation`, buf)
            FfiConverterOptionalString.write(value.`imageRef`, buf)
            FfiConverterBoolean.write(value.`isHeading`, buf)
            FfiConverterSequenceTypeFfiAnnotatedWord.write(value.`words`, buf)
            FfiConverterSequenceTypeFfiEmphasisSpan.write(value.`emphases`, buf)
    }
}
