/*
 * Converts FfiBookMeta to and from a ByteBuffer by handing each of its twelve fields to a per-type
 * converter in one fixed order. read rebuilds the object field by field. allocationSize adds up
 * the byte counts each field converter reports, so a buffer of that size can hold the whole
 * record. write emits the fields in the same order as read. All three methods must agree on the
 * field order and on which converter handles each field, because changing one of them alone shifts
 * every later field and corrupts decoding.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiBookMeta: FfiConverterRustBuffer<FfiBookMeta> {
    override fun read(buf: ByteBuffer): FfiBookMeta {
        // Named arguments are evaluated in the order written, so the buffer position advances in
        // exactly this sequence, and moving a line here changes which bytes each field takes.
        return FfiBookMeta(
            id = FfiConverterLong.read(buf),
            title = FfiConverterString.read(buf),
            author = FfiConverterString.read(buf),
            filename = FfiConverterString.read(buf),
            format = FfiConverterTypeFfiBookFormat.read(buf),
            sourceLang = FfiConverterString.read(buf),
            targetLang = FfiConverterString.read(buf),
            totalWords = FfiConverterUInt.read(buf),
            totalChapters = FfiConverterUInt.read(buf),
            isParallel = FfiConverterBoolean.read(buf),
            coverPath = FfiConverterOptionalString.read(buf),
            addedAtEpochMs = FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: FfiBookMeta) = (
            FfiConverterLong.allocationSize(value.id) +
            FfiConverterString.allocationSize(value.title) +
            FfiConverterString.allocationSize(value.author) +
            FfiConverterString.allocationSize(value.filename) +
            FfiConverterTypeFfiBookFormat.allocationSize(value.format) +
            FfiConverterString.allocationSize(value.sourceLang) +
            FfiConverterString.allocationSize(value.targetLang) +
            FfiConverterUInt.allocationSize(value.totalWords) +
            FfiConverterUInt.allocationSize(value.totalChapters) +
            FfiConverterBoolean.allocationSize(value.isParallel) +
            FfiConverterOptionalString.allocationSize(value.coverPath) +
            FfiConverterLong.allocationSize(value.addedAtEpochMs)
    )

    override fun write(value: FfiBookMeta, buf: ByteBuffer) {
            FfiConverterLong.write(value.id, buf)
            FfiConverterString.write(value.title, buf)
            FfiConverterString.write(value.author, buf)
            FfiConverterString.write(value.filename, buf)
            FfiConverterTypeFfiBookFormat.write(value.format, buf)
            FfiConverterString.write(value.sourceLang, buf)
            FfiConverterString.write(value.targetLang, buf)
            FfiConverterUInt.write(value.totalWords, buf)
            FfiConverterUInt.write(value.totalChapters, buf)
            FfiConverterBoolean.write(value.isParallel, buf)
            FfiConverterOptionalString.write(value.coverPath, buf)
            FfiConverterLong.write(value.addedAtEpochMs, buf)
    }
}
