/*
 * Starts the startup OTA update check through the activity's checkForOtaUpdates, using the server
 * URL from the current app settings.
 */
package com.solsabex.rs

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.solsabex.rs.ota.OtaUiState
import kotlinx.coroutines.CoroutineScope

suspend fun MainActivity.checkOtaOnStart(
    appSettings: MutableState<AppSettings>,
    scope: CoroutineScope,
    otaUiState: MutableState<OtaUiState>,
    snackbarHostState: SnackbarHostState
) {
    checkForOtaUpdates(
        scope,
        otaUiState,
        snackbarHostState,
        appSettings.value.otaServerUrl,
        false
    )
}
