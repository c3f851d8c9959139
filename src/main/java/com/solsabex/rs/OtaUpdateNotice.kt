/*
 * Maps an OTA check result onto otaUiState. An available update always sets the Available state.
 * Up-to-date and error outcomes change the state only when the check is interactive.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.solsabex.rs.ota.OtaCheckResult
import com.solsabex.rs.ota.OtaUiState
import kotlinx.coroutines.CoroutineScope

internal fun MainActivity.applyOtaOutcome(
    outcome: Result<OtaCheckResult>,
    interactive: Boolean,
    versionName: String,
    versionCode: Int,
    otaUiState: MutableState<OtaUiState>,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
) {
    outcome.onSuccess { result ->
        when (result) {
            is OtaCheckResult.UpdateAvailable -> otaUiState.value = OtaUiState.Available(result.manifest)
            // Background checks leave the state unchanged, so they stay silent unless an update
            // exists.
            OtaCheckResult.UpToDate -> {
                if (interactive) {
                    otaUiState.value = OtaUiState.UpToDate(versionName, versionCode)
                    showNotice(scope, snackbarHostState, "У вас актуальна версія v$versionName ($versionCode)")
                }
            }
            is OtaCheckResult.Error -> {
                if (interactive) otaUiState.value = OtaUiState.Error(result.message)
            }
        }
    }
    // Uses "Network error" when the throwable has no message.
    outcome.onFailure { err ->
        if (interactive) otaUiState.value = OtaUiState.Error(err.message ?: "Network error")
    }
}
