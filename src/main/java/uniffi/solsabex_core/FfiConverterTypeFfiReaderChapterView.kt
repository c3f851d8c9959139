/*
 * Converts an FfiReaderChapterView to and from a byte buffer by passing each of its eight fields,
 * in a fixed order, to a converter for that field's type. Composite converters handle the
 * paragraph list and the optional bookmark. The three methods work as one contract: allocationSize
 * gives the byte count, write emits the fields in order, and read consumes them in that same order
 * to rebuild the object.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiReaderChapterView : FfiConverterRustBuffer<FfiReaderChapterView> {
    override fun read(buf: ByteBuffer): FfiReaderChapterView {
        // Arguments are positional, so their order must match both the constructor's parameters
        // and the write order. The four strings cannot be told apart in the buffer.
        return FfiReaderChapterView(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterSequenceTypeFfiReaderParagraphView.read(buf),
            FfiConverterOptionalTypeFfiBookmark.read(buf),
        )
    }

    override fun allocationSize(value: FfiReaderChapterView) = (
            FfiConverterLong.allocationSize(value.`bookId`) +
            FfiConverterString.allocationSize(value.`chapterPath`) +
            FfiConverterString.allocationSize(value.`chapterTitle`) +
            FfiConverterString.allocationSize(value.`sourceLang`) +
            FfiConverterString.allocationSize(value.`targetLang`) +
            FfiConverterBoolean.allocationSize(value.`isParallel`) +
            FfiConverterSequenceTypeFfiReaderParagraphView.allocationSize(value.`paragraphs`) +
            FfiConverterOptionalTypeFfiBookmark.allocationSize(value.`bookmark`)
    )

    override fun write(value: FfiReaderChapterView, buf: ByteBuffer) {
            FfiConverterLong.write(value.`bookId`, buf)
            FfiConverterString.write(value.`chapterPath`, buf)
            FfiConverterString.write(value.`chapterTitle`, buf)
            FfiConverterString.write(value.`sourceLang`, buf)
            FfiConverterString.write(value.`targetLang`, buf)
            FfiConverterBoolean.write(value.`isParallel`, buf)
            FfiConverterSequenceTypeFfiReaderParagraphView.write(value.`paragraphs`, buf)
            FfiConverterOptionalTypeFfiBookmark.write(value.`bookmark`, buf)
    }
}
