/*
 * Encodes a word frequency entry as normalized word, occurrence count and status, read and written
 * in that order, with allocationSize summing the three parts.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiWordFrequency : FfiConverterRustBuffer<FfiWordFrequency> {
    override fun read(buf: ByteBuffer): FfiWordFrequency {
        return FfiWordFrequency(
            FfiConverterString.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterTypeFfiWordStatus.read(buf),
        )
    }

    override fun allocationSize(value: FfiWordFrequency) = (
            FfiConverterString.allocationSize(value.`normalized`) +
            FfiConverterUInt.allocationSize(value.`occurrences`) +
            FfiConverterTypeFfiWordStatus.allocationSize(value.`status`)
    )

    override fun write(value: FfiWordFrequency, buf: ByteBuffer) {
            FfiConverterString.write(value.`normalized`, buf)
            FfiConverterUInt.write(value.`occurrences`, buf)
            // The status is written through FfiConverterTypeFfiWordStatus, which stores it as a
            // four-byte number counted from one rather than as text.
            FfiConverterTypeFfiWordStatus.write(value.`status`, buf)
    }
}
