/*
 * Fetches a distributor's catalog for a retailer and wraps it in a Result. CLOUD mode goes to
 * cloudCatalog, which tries four routes in a fixed order with a cloud token. Other modes try the
 * candidate ERP URLs, sending the API token when one is set. When all of them fail in
 * LOCAL_NETWORK mode, it asks the client to discover a local server, reports its host and port
 * through onDiscoveredHost, and tries once more there. Parsing is left to
 * client.parseCatalogItems. The most recent error is preferred over the generic failure message.
 */
package com.example.data

import okhttp3.Request
import org.json.JSONObject

internal class CatalogDownloadAction(
    private val settings: MayaConnectSettings,
    private val client: MayaConnectClient,
    private val retailerId: String,
    private val distributorId: String,
    private val onDiscoveredHost: ((String, Int) -> Unit)?,
) {
    suspend operator fun invoke(): Result<List<MayaConnectCatalogItem>> {
        // The configuration check runs before the mode branch, so cloud fetches also require
        // isConfigured.
        if (!settings.isConfigured()) return Result.failure(Exception("Maya Connect configuration incomplete hai."))
        if (settings.mode == MayaConnectMode.CLOUD) return cloudCatalog()
        val path = "/api/v1/maya-connect/v1/catalog?distributorMayaConnectId=$distributorId&retailerConnectId=$retailerId"
        // Only the latest exception is kept; each failed URL overwrites the previous one.
        var lastError: Exception? = null
        for (erpUrl in client.buildCandidateUrls(settings, path)) {
            try {
                val request = Request.Builder()
                    .url(erpUrl)
                    .apply { if (settings.apiToken.isNotBlank()) header("Authorization", "Bearer ${settings.apiToken}") }
                    .get().build()
                // use closes the response. The return inside the inline lambda leaves invoke
                // itself with the parsed items.
                client.client.newCall(request).execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    if (!response.isSuccessful) {
                        // runCatching covers bodies that are not JSON. With no usable message the
                        // error reads e.g. "ERP server HTTP 500".
                        val message = runCatching { JSONObject(body).optString("message") }.getOrNull()
                        throw Exception(message?.takeIf { it.isNotBlank() } ?: "ERP server HTTP ${response.code}")
                    }
                    return Result.success(client.parseCatalogItems(body))
                }
            } catch (error: Exception) { lastError = error }
        }
        // Discovery runs only in LOCAL_NETWORK mode; other non-cloud modes return the last error
        // straight away.
        if (settings.mode != MayaConnectMode.LOCAL_NETWORK) {
            return Result.failure(lastError ?: catalogFailure())
        }
        val discovered = client.discoverLocalErpServer() ?: return Result.failure(lastError ?: catalogFailure())
        // A result such as "pc:3001" gives host "pc" and port 3001, while "pc" or "pc:abc" falls
        // back to port 3000.
        val parts = discovered.split(":")
        val host = parts[0]
        val port = parts.getOrNull(1)?.toIntOrNull() ?: 3000
        // The callback fires before the retry request, so the discovered host is reported even if
        // that request fails.
        onDiscoveredHost?.invoke(host, port)
        val discoveredUrl = "http://$host:$port$path"
        return try {
            val req = Request.Builder().url(discoveredUrl)
                .apply { if (settings.apiToken.isNotBlank()) header("Authorization", "Bearer ${settings.apiToken}") }
                .get().build()
            client.client.newCall(req).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // An unsuccessful reply from the discovered host is ignored and the earlier error
                // is returned instead.
                if (response.isSuccessful) return Result.success(client.parseCatalogItems(body))
            }
            Result.failure(lastError ?: catalogFailure())
        } catch (e: Exception) {
            // An exception on the discovered host replaces the earlier error.
            Result.failure(e)
        }
    }

    private fun catalogFailure(): Exception =
        Exception("Catalog sync nahi ho saka (${settings.baseUrl}). ERP PC IP check karein.")


    /**
     * If the token cannot be obtained, the failure is returned at once and no route is tried.
     */
    private suspend fun cloudCatalog(): Result<List<MayaConnectCatalogItem>> {
        val token = try {
            client.cloudToken(settings, retailerId)
        } catch (e: Exception) {
            return Result.failure(e)
        }
        val base = settings.baseUrl
        // Catalog routes are tried in turn; a 404 moves on to the next one.
        val endpoints = listOf(
            "$base/api/v1/catalogs/$distributorId",
            "$base/api/v1/distributors/$distributorId/catalog",
            "$base/api/v1/parties/$distributorId/catalog",
            "$base/api/v1/maya-connect/v1/catalog?distributorMayaConnectId=$distributorId&retailerConnectId=$retailerId",
        )
        var lastError: Exception? = null
        for (endpoint in endpoints) {
            try {
                val request = Request.Builder()
                    .url(endpoint)
                    .header("Authorization", "Bearer $token")
                    .header("X-Retailer-Connect-Id", retailerId)
                    .get()
                    .build()
                client.client.newCall(request).execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    if (response.isSuccessful) return Result.success(client.parseCatalogItems(body))
                    // return@use exits only the use block and does not set lastError, so the loop
                    // goes on to the next route.
                    if (response.code == 404) return@use
                    val message = runCatching { JSONObject(body).optString("message") }.getOrNull()
                    // Other failures are thrown and caught below, becoming lastError, but the loop
                    // still tries the remaining routes. The body is cut to 160 characters.
                    throw Exception(message?.takeIf { it.isNotBlank() } ?: "Cloud HTTP ${response.code}: ${body.take(160)}")
                }
            } catch (e: Exception) {
                lastError = e
            }
        }
        // If all four routes return 404, lastError stays null and this generic message is the
        // result.
        return Result.failure(lastError ?: Exception("Maya Connect Cloud catalog endpoint available nahi mila ($base). Check if distributor has published catalog on Cloud."))
    }
}
