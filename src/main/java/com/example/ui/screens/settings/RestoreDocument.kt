/*
 * Restores the database from the given URI, shows a success or failure message, and on success
 * recreates the hosting activity, with busy true throughout.
 */
package com.example.ui.screens.settings

import android.app.Activity
import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.example.utils.DatabaseBackupUtil

internal suspend fun restoreDocument(
    context: Context, 
    uri: Uri, 
    onShowMessage: (String) -> Unit, 
    busy: MutableState<Boolean>
) {
    busy.value = true
    try {
        val success = DatabaseBackupUtil.restoreDatabase(context, uri)
        onShowMessage(
            if (success) {
                "Restore successful."
            } else {
                "Failed to restore backup. Existing data was retained."
            }
        )

        // Recreate the activity so the screens pick up the restored data
        if (success) {
            (context as? Activity)?.recreate()
        }
    } finally {
        busy.value = false
    }
}
