/*
 * Moves the update flow to the install-ready state for a downloaded APK. It first refreshes
 * whether this app may currently request package installs.
 */
package com.solsabex.rs

import androidx.compose.runtime.MutableState
import com.solsabex.rs.ota.OtaInstaller
import com.solsabex.rs.ota.OtaReleaseManifest
import com.solsabex.rs.ota.OtaUiState
import java.io.File

internal suspend fun MainActivity.markReadyToInstall(
    manifest: OtaReleaseManifest,
    apkFile: File,
    canInstallPackages: MutableState<Boolean>,
    otaUiState: MutableState<OtaUiState>,
) {
    canInstallPackages.value = OtaInstaller.canRequestPackageInstalls(this)
    otaUiState.value = OtaUiState.ReadyToInstall(manifest, apkFile)
}
