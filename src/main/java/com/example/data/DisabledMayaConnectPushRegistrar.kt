/*
 * Registrar whose registerToken always fails with IllegalStateException, while unregisterToken
 * always succeeds without doing anything.
 */
package com.example.data

object DisabledMayaConnectPushRegistrar : MayaConnectPushRegistrar {
    override suspend fun registerToken(token: String): Result<Unit> = Result.failure(IllegalStateException("FCM credentials are not configured."))
    override suspend fun unregisterToken(token: String): Result<Unit> = Result.success(Unit)
}
