/*
 * Converts an FfiProviderLatency to and from a byte buffer field by field, in the order
 * providerId, avgMs, failureCount. read rebuilds the object by position from that same order.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiProviderLatency : FfiConverterRustBuffer<FfiProviderLatency> {
    override fun read(buf: ByteBuffer): FfiProviderLatency {
        return FfiProviderLatency(
            FfiConverterString.read(buf),
            FfiConverterULong.read(buf),
            FfiConverterUInt.read(buf),
        )
    }

    /**
     * This must count exactly the bytes that write emits, or a buffer sized from it would be too
     * small or leave unused space.
     */
    override fun allocationSize(value: FfiProviderLatency) = (
            FfiConverterString.allocationSize(value.`providerId`) +
            FfiConverterULong.allocationSize(value.`avgMs`) +
            FfiConverterUInt.allocationSize(value.`failureCount`)
    )

    override fun write(value: FfiProviderLatency, buf: ByteBuffer) {
            FfiConverterString.write(value.`providerId`, buf)
            FfiConverterULong.write(value.`avgMs`, buf)
            FfiConverterUInt.write(value.`failureCount`, buf)
    }
}
