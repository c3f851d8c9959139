/*
 * Converts FfiMediaAsset to and from a buffer as an id string, an optional MIME type and the asset
 * bytes, in that order on both sides.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

public object FfiConverterTypeFfiMediaAsset: FfiConverterRustBuffer<FfiMediaAsset> {
    override fun read(buf: ByteBuffer): FfiMediaAsset {
        return FfiMediaAsset(
            FfiConverterString.read(buf),
            FfiConverterOptionalString.read(buf),
            FfiConverterByteArray.read(buf),
        )
    }

    override fun allocationSize(value: FfiMediaAsset) = (
            FfiConverterString.allocationSize(value.id) +
            FfiConverterOptionalString.allocationSize(value.mimeType) +
            FfiConverterByteArray.allocationSize(value.bytes)
    )

    override fun write(value: FfiMediaAsset, buf: ByteBuffer) {
            FfiConverterString.write(value.id, buf)
            // mimeType may be null, so it uses the optional string converter instead of
            // FfiConverterString.
            FfiConverterOptionalString.write(value.mimeType, buf)
            FfiConverterByteArray.write(value.bytes, buf)
    }
}
