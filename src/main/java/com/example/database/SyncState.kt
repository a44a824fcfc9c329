package com.example.database

/**
 * Represents the synchronization lifecycle of a local operation.
 */
enum class SyncState {
    LOCAL_ONLY,
    /**
     * Name matches SyncQueueEntity's default syncState string; renaming breaks that match.
     */
    PENDING_SYNC,
    SYNCED,
    CONFLICT,
    FAILED
}
