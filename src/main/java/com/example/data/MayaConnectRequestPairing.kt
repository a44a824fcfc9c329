/*
 * Sends a pairing request to the ERP side on the IO dispatcher and returns the first successful
 * MayaConnectResult. Cloud mode posts one authenticated request to the cloud base URL. Other modes
 * try each URL from buildCandidateUrls in order, and local-network mode then tries a host from
 * discoverLocalErpServer last. onDiscoveredHost is told about that host before it is contacted.
 */
package com.example.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun MayaConnectClient.pairDevice(
    settings: MayaConnectSettings,
    payload: MayaConnectPairingPayload,
    onDiscoveredHost: ((host: String, port: Int) -> Unit)? = null
): MayaConnectResult = withContext(Dispatchers.IO) {
    if (!settings.isConfigured()) {
        return@withContext MayaConnectResult.Failure("Maya Connect Local Network configure nahi hai.", false)
    }
    if (settings.mode == MayaConnectMode.CLOUD) {
        return@withContext try {
            // The cloud body carries only distributorMayaConnectId, under the key
            // distributorConnectId, and the bearer token comes from cloudToken for the retailer's
            // connect id.
            val request = Request.Builder()
                .url("${settings.baseUrl}/api/v1/pairings")
                .header("Authorization", "Bearer ${cloudToken(settings, payload.retailerConnectId)}")
                .post(
                    JSONObject()
                        .put("distributorConnectId", payload.distributorMayaConnectId)
                        .toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaType())
                )
                .build()
            executeCloud(request, "Pairing request Maya Connect Cloud ko bhej di gayi.")
        } catch (error: Exception) {
            // Any exception thrown while building or sending the request, including one from
            // cloudToken, becomes a Failure with false as its second argument.
            MayaConnectResult.Failure(error.message ?: "Cloud pairing request failed.", false)
        }
    }
    // Returned unchanged if buildCandidateUrls yields no URLs.
    var lastResult: MayaConnectResult = MayaConnectResult.Failure("Pairing request failed")

    // Local attempts post the whole payload as serialized by pairingAdapter, unlike the cloud
    // branch.
    for (url in buildCandidateUrls(settings, "/api/v1/maya-connect/v1/pairing-requests")) {
        val builder = Request.Builder()
            .url(url)
            .post(pairingAdapter.toJson(payload).toRequestBody("application/json; charset=utf-8".toMediaType()))

        // When the token is blank, no Authorization header is sent.
        if (settings.apiToken.isNotBlank()) {
            builder.header("Authorization", "Bearer ${settings.apiToken}")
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
            val discoveredUrl = "http://$host:$port/api/v1/maya-connect/v1/pairing-requests"
            val discoveredBuilder = Request.Builder()
                .url(discoveredUrl)
                .post(pairingAdapter.toJson(payload).toRequestBody("application/json; charset=utf-8".toMediaType()))
            if (settings.apiToken.isNotBlank()) {
                discoveredBuilder.header("Authorization", "Bearer ${settings.apiToken}")
            }
            // A failure here does not replace lastResult, so the caller then gets the last
            // candidate URL's result.
            val result = execute(discoveredBuilder.build())
            if (result is MayaConnectResult.Success) {
                return@withContext result
            }
        }
    }
    lastResult
}
