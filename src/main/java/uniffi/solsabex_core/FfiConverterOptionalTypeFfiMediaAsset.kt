/*
 * Nullable FfiMediaAsset: a one-byte tag, 0 for null, or 1 followed by the value.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

/**
 * @suppress
 */
public object FfiConverterOptionalTypeFfiMediaAsset: FfiConverterRustBuffer<FfiMediaAsset?> {
    /**
     * Returning null here consumes only the tag byte, which keeps any following values in the same
     * buffer aligned.
     */
    override fun read(buf: ByteBuffer): FfiMediaAsset? {
        if (buf.get().toInt() == 0) {
            return null
        }
        return FfiConverterTypeFfiMediaAsset.read(buf)
    }

    /**
     * A null asset costs one byte. A present one costs one more than FfiConverterTypeFfiMediaAsset
     * reports for it.
     */
    override fun allocationSize(value: FfiMediaAsset?): ULong {
        if (value == null) {
            return 1UL
        } else {
            return 1UL + FfiConverterTypeFfiMediaAsset.allocationSize(value)
        }
    }

    /**
     * The order is tag first, then the asset, which is the order read expects.
     */
    override fun write(value: FfiMediaAsset?, buf: ByteBuffer) {
        if (value == null) {
            buf.put(0)
        } else {
            buf.put(1)
            FfiConverterTypeFfiMediaAsset.write(value, buf)
        }
    }
}
