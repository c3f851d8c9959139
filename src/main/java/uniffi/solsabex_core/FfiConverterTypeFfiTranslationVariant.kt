/*
 * Encodes one translation variant as an optional part of speech followed by two string lists,
 * translations first and then examples. read, allocationSize and write walk the fields in that
 * order, and that order is the whole layout, so adding or moving a field means changing all three
 * together.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiTranslationVariant : FfiConverterRustBuffer<FfiTranslationVariant> {
    override fun read(buf: ByteBuffer): FfiTranslationVariant {
        return FfiTranslationVariant(
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceString.read(buf),
            FfiConverterSequenceString.read(buf),
        )
    }

    override fun allocationSize(value: FfiTranslationVariant) = (
            FfiConverterOptionalString.allocationSize(value.`partOfSpeech`) +
            FfiConverterSequenceString.allocationSize(value.`translations`) +
            FfiConverterSequenceString.allocationSize(value.`examples`)
    )

    override fun write(value: FfiTranslationVariant, buf: ByteBuffer) {
            FfiConverterOptionalString.write(value.`partOfSpeech`, buf)
            FfiConverterSequenceString.write(value.`translations`, buf)
            FfiConverterSequenceString.write(value.`examples`, buf)
    }
}
