/*
 * Maps a ULong to the signed Long carried across the foreign boundary, and reads or writes it as
 * eight buffer bytes.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

internal object FfiConverterULong: FfiConverter<ULong, Long> {
    override fun lift(value: Long): ULong {
        // The bits are reinterpreted with no range check, so a Long of -1 lifts to
        // ULong.MAX_VALUE.
        return value.toULong()
    }

    override fun read(buf: ByteBuffer): ULong {
        return lift(buf.getLong())
    }

    override fun lower(value: ULong): Long {
        return value.toLong()
    }

    override fun allocationSize(value: ULong) = 8UL

    override fun write(value: ULong, buf: ByteBuffer) {
        buf.putLong(value.toLong())
    }
}
