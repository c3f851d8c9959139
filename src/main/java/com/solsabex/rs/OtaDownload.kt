/*
 * Downloads and verifies the APK named by a release manifest into the activity's OTA cache
 * directory, publishing each percentage as a Downloading state. On success the file goes to
 * markReadyToInstall on the main dispatcher. On failure the state becomes Error with the exception
 * message.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState

import com.solsabex.rs.ota.OtaInstaller
import com.solsabex.rs.ota.OtaReleaseManifest
import com.solsabex.rs.ota.OtaUiState
import com.solsabex.rs.ota.OtaUpdateLogic

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun startOtaDownloadWork(
    targetUrl: String,
    manifest: OtaReleaseManifest,
    activity: MainActivity,
    otaUiState: MutableState<OtaUiState>,
    canInstallPackages: MutableState<Boolean>
) {
    runCatching {
        // Each progress percentage is posted to the UI thread, matching the main-thread writes in
        // both result branches below.
        OtaUpdateLogic.downloadAndVerifyApk(targetUrl, manifest, OtaInstaller.getOtaCacheDir(activity)) { pct ->
            activity.runOnUiThread { otaUiState.value = OtaUiState.Downloading(manifest, pct) }
        }
    }.onSuccess { file ->
        withContext(Dispatchers.Main) {
            activity.markReadyToInstall(manifest, file, canInstallPackages, otaUiState)
        }
    }.onFailure { e ->
        withContext(Dispatchers.Main) {
            otaUiState.value = OtaUiState.Error(e.message ?: "APK download failed")
        }
    }
}
