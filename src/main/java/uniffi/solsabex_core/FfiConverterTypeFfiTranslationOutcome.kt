/*
 * Serializes a translation outcome to a byte buffer and back by handing each field to its own
 * converter. read consumes the seven fields in a fixed order. allocationSize adds up their encoded
 * sizes so a buffer can be sized before write, and write emits the fields in the same order. All
 * three orders must match, because no field carries a name or tag, and a mismatch silently shifts
 * every later field.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiTranslationOutcome : FfiConverterRustBuffer<FfiTranslationOutcome> {
    override fun read(buf: ByteBuffer): FfiTranslationOutcome {
        // Arguments are positional and follow the constructor's order: source text, primary
        // translation, optional transcription, variant list, provider id, cache flag and latency.
        return FfiTranslationOutcome(
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterSequenceTypeFfiTranslationVariant.read(buf),
            FfiConverterString.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterULong.read(buf),
        )
    }

    override fun allocationSize(value: FfiTranslationOutcome) = (
            FfiConverterString.allocationSize(value.`sourceText`) +
            FfiConverterString.allocationSize(value.`primaryTranslation`) +
            FfiConverterOptionalString.allocationSize(value.`transcription`) +
            FfiConverterSequenceTypeFfiTranslationVariant.allocationSize(value.`variants`) +
            FfiConverterString.allocationSize(value.`providerId`) +
            FfiConverterBoolean.allocationSize(value.`fromCache`) +
            FfiConverterULong.allocationSize(value.`latencyMs`)
    )

    override fun write(value: FfiTranslationOutcome, buf: ByteBuffer) {
            FfiConverterString.write(value.`sourceText`, buf)
            FfiConverterString.write(value.`primaryTranslation`, buf)
            FfiConverterOptionalString.write(value.`transcription`, buf)
            FfiConverterSequenceTypeFfiTranslationVariant.write(value.`variants`, buf)
            FfiConverterString.write(value.`providerId`, buf)
            FfiConverterBoolean.write(value.`fromCache`, buf)
            FfiConverterULong.write(value.`latencyMs`, buf)
    }
}
