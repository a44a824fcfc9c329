package com.example.data

/**
 * Registers and unregisters push tokens.
 */
interface MayaConnectPushRegistrar {
    /**
     * Both calls report their outcome as a Result, and success carries no value.
     */
    suspend fun registerToken(token: String): Result<Unit>
    suspend fun unregisterToken(token: String): Result<Unit>
}
