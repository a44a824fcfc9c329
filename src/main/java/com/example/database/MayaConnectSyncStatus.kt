/*
 * Sync status values; the enum itself defines no transitions between them.
 */
package com.example.database

enum class MayaConnectSyncStatus {
    PENDING,
    SENDING,
    SYNCED,
    FAILED
}
