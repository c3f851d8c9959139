/*
 * Holds a provider name and API key, with an optional model choice.
 */
package uniffi.solsabex_core

data class FfiByokConfig (
    var provider: kotlin.String, 
    var apiKey: kotlin.String, 
    var model: kotlin.String?
) {
    companion object
}
