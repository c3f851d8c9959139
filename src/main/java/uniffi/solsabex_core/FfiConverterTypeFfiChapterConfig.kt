/*
 * Converts FfiChapterConfig, a chapter with a path, a title, a word count and a list of nested
 * chapters, to and from a ByteBuffer. subChapters goes through the sequence converter for this
 * same type. As a result, read, allocationSize and write recurse once per nesting level and stop
 * at chapters whose subChapters list is empty.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiChapterConfig: FfiConverterRustBuffer<FfiChapterConfig> {
    override fun read(buf: ByteBuffer): FfiChapterConfig {
        return FfiChapterConfig(
            path = FfiConverterString.read(buf),
            title = FfiConverterString.read(buf),
            wordsCount = FfiConverterUInt.read(buf),
            subChapters = FfiConverterSequenceTypeFfiChapterConfig.read(buf),
        )
    }

    override fun allocationSize(value: FfiChapterConfig) = (
            FfiConverterString.allocationSize(value.path) +
            FfiConverterString.allocationSize(value.title) +
            FfiConverterUInt.allocationSize(value.wordsCount) +
            FfiConverterSequenceTypeFfiChapterConfig.allocationSize(value.subChapters)
    )

    override fun write(value: FfiChapterConfig, buf: ByteBuffer) {
            FfiConverterString.write(value.path, buf)
            FfiConverterString.write(value.title, buf)
            FfiConverterUInt.write(value.wordsCount, buf)
            FfiConverterSequenceTypeFfiChapterConfig.write(value.subChapters, buf)
    }
}
