/*
 * Runs a database backup or restore against a caller-chosen Uri and reports the result through a
 * snackbar. Both functions set the shared backupBusy flag before calling DatabaseBackupUtil and
 * clear it in a finally block, so the flag resets even if the call throws; an exception still
 * propagates and no snackbar is shown.
 */
package com.example.ui.screens.dashboard

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.utils.DatabaseBackupUtil

internal suspend fun runBackup(
    context: Context,
    uri: Uri,
    snackbarHostState: SnackbarHostState,
    backupBusy: MutableState<Boolean>,
) {
    backupBusy.value = true
    val success = try {
        DatabaseBackupUtil.backupDatabase(context, uri)
    } finally {
        backupBusy.value = false
    }
    snackbarHostState.showSnackbar(
        if (success) {
            "Backup saved successfully!"
        } else {
            "Failed to save backup."
        }
    )
}

internal suspend fun runRestore(
    context: Context,
    uri: Uri,
    snackbarHostState: SnackbarHostState,
    backupBusy: MutableState<Boolean>,
) {
    backupBusy.value = true
    val success = try {
        DatabaseBackupUtil.restoreDatabase(context, uri)
    } finally {
        backupBusy.value = false
    }
    when {
        // On success the activity is recreated instead of showing a snackbar; if the context is
        // not an Activity, nothing happens.
        success -> {
            (context as? Activity)?.recreate()
        }
        else -> {
            snackbarHostState.showSnackbar("Failed to restore backup. Existing data was retained.")
        }
    }
}
