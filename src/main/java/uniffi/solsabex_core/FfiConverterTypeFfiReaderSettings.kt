/*
 * Converts FfiReaderSettings to and from a byte buffer by passing its nine fields, in a fixed
 * order, to per-type converters, including the enum converters for theme and narrator mode. read,
 * write and allocationSize walk the same sequence. Because the buffer holds no field names, that
 * order is the format itself.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiReaderSettings : FfiConverterRustBuffer<FfiReaderSettings> {
    override fun read(buf: ByteBuffer): FfiReaderSettings {
        // Several fields share a type (three floats, two booleans, two strings), so a slip in
        // order here would swap values such as fontSizeSp and lineHeight without any read failing.
        return FfiReaderSettings(
            FfiConverterTypeFfiReaderTheme.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterBoolean.read(buf),
            FfiConverterTypeFfiNarratorMode.read(buf),
            FfiConverterFloat.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
        )
    }

    override fun allocationSize(value: FfiReaderSettings) = (
            FfiConverterTypeFfiReaderTheme.allocationSize(value.`theme`) +
            FfiConverterFloat.allocationSize(value.`fontSizeSp`) +
            FfiConverterFloat.allocationSize(value.`lineHeight`) +
            FfiConverterBoolean.allocationSize(value.`isPageMode`) +
            FfiConverterBoolean.allocationSize(value.`showParallel`) +
            FfiConverterTypeFfiNarratorMode.allocationSize(value.`narratorMode`) +
            FfiConverterFloat.allocationSize(value.`narratorSpeed`) +
            FfiConverterString.allocationSize(value.`defaultSourceLang`) +
            FfiConverterString.allocationSize(value.`defaultTargetLang`)
    )

    /**
     * Writes in the exact order read expects: the theme first, then the display values, then the
     * narrator settings, and last the two default languages.
     */
    override fun write(value: FfiReaderSettings, buf: ByteBuffer) {
            FfiConverterTypeFfiReaderTheme.write(value.`theme`, buf)
            FfiConverterFloat.write(value.`fontSizeSp`, buf)
            FfiConverterFloat.write(value.`lineHeight`, buf)
            FfiConverterBoolean.write(value.`isPageMode`, buf)
            FfiConverterBoolean.write(value.`showParallel`, buf)
            FfiConverterTypeFfiNarratorMode.write(value.`narratorMode`, buf)
            FfiConverterFloat.write(value.`narratorSpeed`, buf)
            FfiConverterString.write(value.`defaultSourceLang`, buf)
            FfiConverterString.write(value.`defaultTargetLang`, buf)
    }
}
