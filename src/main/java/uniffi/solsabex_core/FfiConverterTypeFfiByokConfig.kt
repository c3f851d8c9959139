/*
 * Converts FfiByokConfig to and from a ByteBuffer as provider, apiKey and model, in that order.
 * All three methods must keep that order. model is the only nullable field and goes through the
 * optional-string converter, while the other two use the plain string converter.
 */
package uniffi.solsabex_core

import java.nio.ByteBuffer

object FfiConverterTypeFfiByokConfig : FfiConverterRustBuffer<FfiByokConfig> {
    override fun read(buf: ByteBuffer): FfiByokConfig {
        return FfiByokConfig(
            provider =     FfiConverterString.read(buf),
            apiKey =     FfiConverterString.read(buf),
            model =     FfiConverterOptionalString.read(buf),
        )
    }

    override fun allocationSize(value: FfiByokConfig) = (
            FfiConverterString.allocationSize(value.provider) +
            FfiConverterString.allocationSize(value.apiKey) +
            FfiConverterOptionalString.allocationSize(value.model)
    )

    override fun write(value: FfiByokConfig, buf: ByteBuffer) {
            FfiConverterString.write(value.provider, buf)
            FfiConverterString.write(value.apiKey, buf)
            FfiConverterOptionalString.write(value.model, buf)
    }
}
