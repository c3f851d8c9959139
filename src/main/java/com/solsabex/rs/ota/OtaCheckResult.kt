/*
 * Outcome of an update check: a newer manifest, nothing newer, or a failure message.
 */
package com.solsabex.rs.ota

sealed interface OtaCheckResult {
    data class UpdateAvailable(val manifest: OtaReleaseManifest) : OtaCheckResult
    data object UpToDate : OtaCheckResult
    data class Error(val message: String) : OtaCheckResult
}
