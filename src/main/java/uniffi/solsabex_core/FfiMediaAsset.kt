package uniffi.solsabex_core

/**
 * A media asset: its id, optional MIME type and raw bytes.
 */
data class FfiMediaAsset (
    var `id`: kotlin.String, 
    var `mimeType`: kotlin.String?, 
    var `bytes`: kotlin.ByteArray
)
