/*
 * Encodes a vocabulary card of thirteen fields. read rebuilds it positionally, allocationSize adds
 * up each field's encoded size so a buffer can be sized before write, and write emits the fields
 * in the sequence read expects. Because the layout is purely positional, a field inserted, removed
 * or reordered in one of the three methods but not the others misaligns everything after it.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiWordCard : FfiConverterRustBuffer<FfiWordCard> {
    override fun read(buf: ByteBuffer): FfiWordCard {
        // Field order here is id, word, normalized form, translation, optional transcription,
        // optional context sentence, source and target language, optional book id, creation time,
        // review count, correct count and next review time.
        return FfiWordCard(
            FfiConverterLong.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalLong.read(buf),
            FfiConverterLong.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterLong.read(buf),
        )
    }

    override fun allocationSize(value: FfiWordCard) = (
            FfiConverterLong.allocationSize(value.`id`) +
            FfiConverterString.allocationSize(value.`word`) +
            FfiConverterString.allocationSize(value.`normalized`) +
            FfiConverterString.allocationSize(value.`translation`) +
            FfiConverterOptionalString.allocationSize(value.`transcription`) +
            FfiConverterOptionalString.allocationSize(value.`contextSentence`) +
            FfiConverterString.allocationSize(value.`sourceLang`) +
            FfiConverterString.allocationSize(value.`targetLang`) +
            FfiConverterOptionalLong.allocationSize(value.`bookId`) +
            FfiConverterLong.allocationSize(value.`createdAtEpochMs`) +
            FfiConverterUInt.allocationSize(value.`reviewCount`) +
            FfiConverterUInt.allocationSize(value.`correctCount`) +
            FfiConverterLong.allocationSize(value.`nextReviewEpochMs`)
    )

    override fun write(value: FfiWordCard, buf: ByteBuffer) {
            FfiConverterLong.write(value.`id`, buf)
            FfiConverterString.write(value.`word`, buf)
            FfiConverterString.write(value.`normalized`, buf)
            FfiConverterString.write(value.`translation`, buf)
            FfiConverterOptionalString.write(value.`transcription`, buf)
            FfiConverterOptionalString.write(value.`contextSentence`, buf)
            FfiConverterString.write(value.`sourceLang`, buf)
            FfiConverterString.write(value.`targetLang`, buf)
            // The book id goes through the optional converter, so its encoded size differs between
            // a null and a present id, and allocationSize stays in step by using the same
            // converter.
            FfiConverterOptionalLong.write(value.`bookId`, buf)
            FfiConverterLong.write(value.`createdAtEpochMs`, buf)
            FfiConverterUInt.write(value.`reviewCount`, buf)
            FfiConverterUInt.write(value.`correctCount`, buf)
            FfiConverterLong.write(value.`nextReviewEpochMs`, buf)
    }
}
