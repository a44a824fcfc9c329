/*
 * Saves a database backup to the given URI and reports the outcome as a message, keeping busy true
 * while it runs.
 */
package com.example.ui.screens.settings

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.example.utils.DatabaseBackupUtil

internal suspend fun backupDocument(
    context: Context, 
    uri: Uri, 
    onShowMessage: (String) -> Unit, 
    busy: MutableState<Boolean>
) {
    busy.value = true
    try {
        val success = DatabaseBackupUtil.backupDatabase(context, uri)
        onShowMessage(if (success) "Backup saved successfully!" else "Failed to save backup.")
    } finally {
        // Runs even when the backup call throws, so the busy flag is still cleared.
        busy.value = false
    }
}
