/*
 * Checks whether the configured ERP connection is reachable, running on the IO dispatcher. Cloud
 * mode counts as connected once cloudToken returns without throwing. Other modes send a GET to
 * each candidate health URL and return the first Success.
 */
package com.example.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun MayaConnectClient.runTest(settings: MayaConnectSettings): MayaConnectResult = withContext(Dispatchers.IO) {
    if (!settings.isConfigured()) {
        return@withContext MayaConnectResult.Failure("Maya Connect configuration incomplete hai.", false)
    }
    if (settings.mode == MayaConnectMode.CLOUD) {
        return@withContext runCatching {
            // The token itself is discarded; only whether this call throws decides the result.
            cloudToken(settings, settings.retailerConnectId)
            MayaConnectResult.Success(null, "CONNECTED", "Maya Connect Cloud authenticated.")
        }.getOrElse {
            MayaConnectResult.Failure(it.message ?: "Cloud authentication failed.", false)
        }
    }
    var lastFailure = "ERP server se connect nahi ho saka."
    for (url in buildCandidateUrls(settings, "/api/v1/maya-connect/v1/health")) {
        val builder = Request.Builder().url(url)
        if (settings.apiToken.isNotBlank()) {
            builder.header("Authorization", "Bearer ${settings.apiToken}")
        }
        val result = execute(builder.get().build())
        if (result is MayaConnectResult.Success) {
            return@withContext result
        }
        // Results that are neither Success nor Failure leave the previous message in place.
        if (result is MayaConnectResult.Failure) {
            lastFailure = result.message
        }
    }
    // Only the last failure's message survives, because a fresh Failure is built from it.
    MayaConnectResult.Failure(lastFailure)
}
