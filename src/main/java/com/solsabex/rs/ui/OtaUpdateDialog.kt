/*
 * Shows a Compose alert dialog for the current over-the-air update state, so the caller moves the
 * user through offer, download progress, install and error screens just by passing a new
 * OtaUiState. The dialog does no work itself: every button forwards to a callback the caller
 * supplies, and the dialog changes only when a different state arrives. The manifest's mandatory
 * flag removes any way to postpone or cancel at the offer and install steps. canInstallPackages
 * decides whether the install step installs now or first asks for the install permission.
 */
package com.solsabex.rs.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solsabex.rs.ota.OtaReleaseManifest
import com.solsabex.rs.ota.OtaUiState

/**
 * Renders at most one dialog per call, chosen by the state's type.
 */
@Composable
fun OtaUpdateDialog(
    state: OtaUiState,
    canInstallPackages: Boolean,
    onStartDownload: (OtaReleaseManifest) -> Unit,
    onInstallNow: () -> Unit,
    onGrantInstallPermission: () -> Unit,
    onDismiss: () -> Unit
) {
    when (state) {
        is OtaUiState.Available -> {
            val m = state.manifest
            // For a mandatory release, back or outside taps do nothing and no dismiss button is
            // passed, so starting the download is the only way out.
            AlertDialog(
                onDismissRequest = { if (!m.mandatory) onDismiss() },
                confirmButton = {
                    TextButton(onClick = { onStartDownload(m) }) { Text("Завантажити") }
                },
                dismissButton = if (!m.mandatory) {
                    { TextButton(onClick = onDismiss) { Text("Пізніше") } }
                } else null,
                title = { Text("Доступне оновлення v${m.versionName}") },
                text = {
                    val sizeMb = "%.1f".format(m.sizeBytes / 1_048_576.0)
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Size is the byte count divided by 1,048,576 to one decimal place, so
                        // 5,242,880 bytes shows as 5.0 MB.
                        Text(
                            "Версія ${m.versionName} (build ${m.versionCode}) • $sizeMb MB",
                            style = MaterialTheme.typography.labelMedium
                        )
                        // Blank release notes are skipped rather than shown as an empty line.
                        if (m.releaseNotes.isNotBlank()) {
                            Text(m.releaseNotes, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                }
            )
        }

        is OtaUiState.Downloading -> {
            // Both handlers are empty, so the user cannot close this dialog; it goes away only
            // when the caller supplies a state other than Downloading.
            AlertDialog(
                onDismissRequest = { },
                confirmButton = { },
                title = { Text("Завантаження v${state.manifest.versionName}") },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Maps a 0–100 percentage to the 0..1 fraction the indicator takes, so 45
                        // becomes 0.45.
                        LinearProgressIndicator(
                            progress = { state.progressPercent / 100f },
                            modifier = Modifier.fillMaxWidth()
                        )
                        Text(
                            "${state.progressPercent}%",
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            )
        }

        is OtaUiState.ReadyToInstall -> {
            AlertDialog(
                onDismissRequest = { if (!state.manifest.mandatory) onDismiss() },
                confirmButton = {
                    if (canInstallPackages) {
                        // Install is offered only when packages can already be installed.
                        TextButton(onClick = onInstallNow) { Text("Встановити") }
                    } else {
                        // Without that permission, the same slot asks for it instead, and the
                        // prompt tells the user to come back and install.
                        TextButton(onClick = onGrantInstallPermission) { Text("Дозволити встановлення") }
                    }
                },
                dismissButton = if (!state.manifest.mandatory) {
                    { TextButton(onClick = onDismiss) { Text("Скасувати") } }
                } else null,
                title = { Text("Пакет готовий до встановлення") },
                text = {
                    val prompt = if (canInstallPackages) {
                        "APK завантажено і перевірено за SHA-256. Натисніть «Встановити», щоб оновити SolsaBex RS."
                    } else {
                        "APK завантажено. Дозвольте встановлення з цього джерела в налаштуваннях Android, а потім натисніть «Встановити»."
                    }
                    Text(prompt, style = MaterialTheme.typography.bodyMedium)
                }
            )
        }

        is OtaUiState.Error -> {
            // Errors can always be dismissed, even for mandatory releases, and both the button and
            // outside taps call onDismiss.
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = { TextButton(onClick = onDismiss) { Text("Зрозуміло") } },
                title = { Text("Помилка оновлення") },
                text = { Text(state.message, style = MaterialTheme.typography.bodyMedium) }
            )
        }

        // These states show no dialog at all.
        OtaUiState.Idle,
        OtaUiState.Checking,
        is OtaUiState.UpToDate -> {
        }
    }
}
