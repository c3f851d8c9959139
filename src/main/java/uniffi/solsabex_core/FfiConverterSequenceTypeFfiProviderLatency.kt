/*
 * A list of FfiProviderLatency: a four-byte count followed by the items.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterSequenceTypeFfiProviderLatency: FfiConverterRustBuffer<List<FfiProviderLatency>> {
    /**
     * Nothing marks where one record ends except its own encoding. Each
     * FfiConverterTypeFfiProviderLatency.read must therefore consume exactly what its write
     * produced, or every later record is misread.
     */
    override fun read(buf: ByteBuffer): List<FfiProviderLatency> {
        val len = buf.getInt()
        return List<FfiProviderLatency>(len) {
            FfiConverterTypeFfiProviderLatency.read(buf)
        }
    }

    /**
     * For example, a single record of 12 bytes gives 4 + 12 = 16.
     */
    override fun allocationSize(value: List<FfiProviderLatency>): ULong {
        val sizeForLength = 4UL
        val sizeForItems = value.map { FfiConverterTypeFfiProviderLatency.allocationSize(it) }.sum()
        return sizeForLength + sizeForItems
    }

    override fun write(value: List<FfiProviderLatency>, buf: ByteBuffer) {
        buf.putInt(value.size)
        value.iterator().forEach {
            FfiConverterTypeFfiProviderLatency.write(it, buf)
        }
    }
}
