/*
 * Release metadata for an available update, carried by OtaCheckResult.UpdateAvailable.
 */
package com.solsabex.rs.ota

data class OtaReleaseManifest(
    val versionCode: Int,
    val versionName: String,
    val apkUrl: String,
    val sha256: String,
    val sizeBytes: Long,
    val releaseNotes: String,
    val publishedAt: String,
    val mandatory: Boolean,
)
