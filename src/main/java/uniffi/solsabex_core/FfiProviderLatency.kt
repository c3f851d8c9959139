package uniffi.solsabex_core

/**
 * Latency snapshot for one provider: the average latency in ms
 * and the failure count, keyed by the provider id.
 */
data class FfiProviderLatency (
    var `providerId`: kotlin.String, 
    var `avgMs`: kotlin.ULong, 
    var `failureCount`: kotlin.UInt
)
