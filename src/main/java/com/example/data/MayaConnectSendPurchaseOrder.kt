/*
 * Submits a purchase order JSON string, already serialized by the caller, to the ERP side on the
 * IO dispatcher. Cloud mode hands the string to sendCloudDocument. Other modes post it to each
 * candidate URL in turn and return the first Success. Local-network mode then tries a discovered
 * host, reporting it through onDiscoveredHost first.
 */
package com.example.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun MayaConnectClient.submitPurchaseOrder(
    settings: MayaConnectSettings,
    payloadJson: String,
    onDiscoveredHost: ((host: String, port: Int) -> Unit)? = null
): MayaConnectResult = withContext(Dispatchers.IO) {
    if (!settings.isConfigured()) {
        return@withContext MayaConnectResult.Failure("Maya Connect connection configure nahi hai.")
    }
    if (settings.mode == MayaConnectMode.CLOUD) {
        return@withContext sendCloudDocument(settings, payloadJson)
    }

    // Stays as this default Failure when there are no candidate URLs.
    var lastResult: MayaConnectResult = MayaConnectResult.Failure("Connection failed")

    for (url in buildCandidateUrls(settings, "/api/v1/maya-connect/v1/purchase-orders")) {
        val builder = Request.Builder()
            .url(url)
            .post(payloadJson.toRequestBody("application/json; charset=utf-8".toMediaType()))

        if (settings.apiToken.isNotBlank()) {
            builder.header("Authorization", "Bearer ${settings.apiToken}")
            // The same apiToken goes out both as a bearer token and as the pairing-code header,
            // and neither header is set when it is blank.
            builder.header("X-Maya-Pairing-Code", settings.apiToken)
        }

        val result = execute(builder.build())
        if (result is MayaConnectResult.Success) {
            return@withContext result
        }
        lastResult = result
    }

    // On the local network, fall back to a discovered ERP server ("host" or "host:port").
    if (settings.mode == MayaConnectMode.LOCAL_NETWORK) {
        val discoveredHost = discoverLocalErpServer()
        if (discoveredHost != null) {
            val parts = discoveredHost.split(":")
            val host = parts[0]
            val port = parts.getOrNull(1)?.toIntOrNull() ?: 3000
            onDiscoveredHost?.invoke(host, port)
            val discoveredUrl = "http://$host:$port/api/v1/maya-connect/v1/purchase-orders"
            val discoveredBuilder = Request.Builder()
                .url(discoveredUrl)
                .post(payloadJson.toRequestBody("application/json; charset=utf-8".toMediaType()))

            if (settings.apiToken.isNotBlank()) {
                discoveredBuilder.header("Authorization", "Bearer ${settings.apiToken}")
                discoveredBuilder.header("X-Maya-Pairing-Code", settings.apiToken)
            }

            // Only a Success from this attempt is returned; otherwise the last candidate-URL
            // result is returned.
            val result = execute(discoveredBuilder.build())
            if (result is MayaConnectResult.Success) {
                return@withContext result
            }
        }
    }
    lastResult
}
