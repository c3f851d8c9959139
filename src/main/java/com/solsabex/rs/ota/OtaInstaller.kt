/*
 * Helpers for self-update: a cache folder for downloaded packages, checking and requesting the
 * unknown-sources install permission, and handing a package file to the system installer. A caller
 * checks canRequestPackageInstalls first and sends the user to openInstallPermissionSettings if it
 * returns false. Only then does it call launchApkInstaller.
 */
package com.solsabex.rs.ota

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import java.io.File

object OtaInstaller {
    fun getInstalledVersion(): Pair<Int, String> = 1 to "0.1.0"

    fun getOtaCacheDir(context: Context): File = File(context.cacheDir, "ota")

    fun canRequestPackageInstalls(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true
        }
        return context.packageManager.canRequestPackageInstalls()
    }

    fun openInstallPermissionSettings(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${context.packageName}"),
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * The file must lie under a path exposed by the FileProvider with authority
     * packageName.fileprovider, or getUriForFile throws IllegalArgumentException. The read grant
     * lets the installer open the content URI.
     */
    fun launchApkInstaller(context: Context, apkFile: File) {
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            apkFile,
        )
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
