/*
 * Encodes an annotated word as start byte, end byte, surface, normalized form and status, in the
 * field order of FfiAnnotatedWord.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * Every method here visits the five fields in one order, so read, allocationSize and write must be
 * changed together.
 */
object FfiConverterTypeFfiAnnotatedWord : FfiConverterRustBuffer<FfiAnnotatedWord> {
    override fun read(buf: ByteBuffer): FfiAnnotatedWord {
        // The arguments are positional, so each read must line up with the matching
        // FfiAnnotatedWord constructor parameter; swapping the two string reads would swap surface
        // and normalized.
        return FfiAnnotatedWord(
            FfiConverterUInt.read(buf),
            FfiConverterUInt.read(buf),
            FfiConverterString.read(buf),
            FfiConverterString.read(buf),
            FfiConverterTypeFfiWordStatus.read(buf),
        )
    }

    /**
     * This sum is an upper bound rather than the exact size, because each string counts three
     * bytes per UTF-16 char plus four for its length. For example, a surface of "cat" is counted
     * as 4 + 3 × 3 = 13 bytes.
     */
    override fun allocationSize(value: FfiAnnotatedWord) = (
            FfiConverterUInt.allocationSize(value.startByte) +
            FfiConverterUInt.allocationSize(value.endByte) +
            FfiConverterString.allocationSize(value.surface) +
            FfiConverterString.allocationSize(value.normalized) +
            FfiConverterTypeFfiWordStatus.allocationSize(value.status)
    )

    /**
     * The write order must match read exactly, since the reader takes fields back from the same
     * buffer in sequence.
     */
    override fun write(value: FfiAnnotatedWord, buf: ByteBuffer) {
            FfiConverterUInt.write(value.startByte, buf)
            FfiConverterUInt.write(value.endByte, buf)
            FfiConverterString.write(value.surface, buf)
            FfiConverterString.write(value.normalized, buf)
            FfiConverterTypeFfiWordStatus.write(value.status, buf)
    }
}
