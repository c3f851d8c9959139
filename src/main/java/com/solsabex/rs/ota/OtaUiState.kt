/*
 * Models each stage of an over-the-air update as one closed set of states, so a `when` over
 * `OtaUiState` must handle every case.
 */
package com.solsabex.rs.ota

import java.io.File

sealed interface OtaUiState {
    data object Idle : OtaUiState
    data object Checking : OtaUiState
    data class UpToDate(
        val versionName: String,
        val versionCode: Int
    ) : OtaUiState
    data class Available(
        val manifest: OtaReleaseManifest
    ) : OtaUiState
    data class Downloading(
        val manifest: OtaReleaseManifest,
        val progressPercent: Int
    ) : OtaUiState
    /**
     * Pairs the release manifest with its downloaded APK file, so the install step knows which
     * release the file holds.
     */
    data class ReadyToInstall(
        val manifest: OtaReleaseManifest,
        val apkFile: File
    ) : OtaUiState
    data class Error(
        val message: String
    ) : OtaUiState
}
