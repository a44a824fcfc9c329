/*
 * Shows an update dialog once an update check returns info, lets the user download the new package
 * with visible progress and then install it, and lets optional updates be put off. A one-time
 * check fills the update state, and the composable renders nothing until it does. The progress and
 * downloaded states decide the status text, button labels and whether the buttons are enabled.
 * Installing needs a finished download, and the install permission is checked before every install
 * attempt.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.data.AppUpdater
import java.io.File
import kotlinx.coroutines.launch

@Composable
fun UpdatePrompt() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val update = remember { mutableStateOf<AppUpdater.UpdateInfo?>(null) }
    // Only this flag uses rememberSaveable, so a dismissal survives configuration changes while
    // the download state is reset by them.
    val dismissed = rememberSaveable { mutableStateOf(false) }
    val progress = remember { mutableStateOf<Int?>(null) }
    val downloaded = remember { mutableStateOf<File?>(null) }
    val error = remember { mutableStateOf<String?>(null) }

    // The Unit key runs the check once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) {
        update.value = AppUpdater.checkForUpdate(context)
    }

    val info = update.value ?: return
    // A mandatory update ignores the dismissed flag, so its dialog keeps showing.
    if (dismissed.value && !info.mandatory) return

    // Downloading means progress is set but no file exists yet; with progress 40 and no file this
    // is true, and after success it turns false even though progress stays set.
    val isDownloading = progress.value != null && downloaded.value == null

    // Without install permission this shows a hint and opens settings instead of installing, so
    // the user must press Install again, which reuses the kept file.
    fun installNow(file: File) {
        if (AppUpdater.needsInstallPermission(context)) {
            error.value = "Settings mein \"Allow from this source\" chalu karke wapas aayein, phir Install dabayein."
            AppUpdater.openInstallPermissionSettings(context)
        } else {
            AppUpdater.install(context, file)
        }
    }

    // Outside taps and back presses are ignored for mandatory updates and while a download runs.
    AlertDialog(
        onDismissRequest = {
            if (!info.mandatory && !isDownloading) dismissed.value = true
        },
        title = { Text("PharmaManager ${info.versionName} available hai") },
        text = {
            Column {
                Text(
                    info.notes.ifBlank {
                        "Naya version naye features aur sudhar ke saath aaya hai."
                    }
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    "Aapka data phone par hi rahega, update se kuch delete nahi hota.",
                    style = MaterialTheme.typography.bodySmall
                )
                when {
                    // The file is checked first because progress stays non-null after a finished
                    // download.
                    downloaded.value != null ->
                        Text("Download pura hua.", style = MaterialTheme.typography.bodySmall)
                    progress.value != null ->
                        Text("Download ho raha hai... ${progress.value}%", style = MaterialTheme.typography.bodySmall)
                }
                error.value?.let {
                    Spacer(Modifier.height(8.dp))
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                enabled = !isDownloading,
                onClick = {
                    val file = downloaded.value
                    if (file != null) {
                        installNow(file)
                    } else {
                        error.value = null
                        // Setting progress to 0 makes isDownloading true at once, disabling both
                        // buttons before the first progress callback.
                        progress.value = 0
                        scope.launch {
                            try {
                                val f = AppUpdater.download(context, info) { progress.value = it }
                                downloaded.value = f
                                installNow(f)
                            } catch (e: Exception) {
                                // Clearing progress re-enables the button, and since downloaded
                                // stays null the next click downloads again.
                                progress.value = null
                                error.value = e.message
                                    ?: "Download nahi ho paya. Internet check karke dobara koshish karein."
                            }
                        }
                    }
                }
            ) {
                Text(
                    when {
                        // This order matches the status text above, so a finished file always
                        // shows Install.
                        downloaded.value != null -> "Install"
                        isDownloading -> "Downloading..."
                        else -> "Update karein"
                    }
                )
            }
        },
        dismissButton = {
            if (!info.mandatory) {
                TextButton(
                    enabled = !isDownloading,
                    onClick = { dismissed.value = true }
                ) { Text("Baad mein") }
            }
        }
    )
}
