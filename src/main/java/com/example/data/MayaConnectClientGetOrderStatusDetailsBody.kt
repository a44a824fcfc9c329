/*
 * Returns the latest status of one purchase order for the retailer, by one of two routes. In cloud
 * mode a single status request is made, and only a business status and a delivery message are
 * filled in. Otherwise each candidate URL is tried in turn; the first successful response is
 * parsed into full invoice details with line items. Failures are returned as a Result and are
 * never thrown.
 */
package com.example.data

import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Retailer side: ek specific PO ka latest invoiced qty/status fetch karein.
 */
internal suspend fun MayaConnectClient.fetchOrderStatusDetails(
    settings: MayaConnectSettings,
    referenceId: String
): Result<MayaConnectOrderStatusDetails> {
    // Unlike loadCloudInvoices, unconfigured settings give a failure, not an empty success.
    if (!settings.isConfigured()) {
        return Result.failure(Exception("Maya Connect configure nahi hai."))
    }
    // The cloud branch always returns, so the candidate loop below runs only in non-cloud mode.
    if (settings.mode == MayaConnectMode.CLOUD) {
        return try {
            val request = Request.Builder()
                .url("${settings.baseUrl}/api/v1/documents/$referenceId/status")
                .header("Authorization", "Bearer ${cloudToken(settings, settings.retailerConnectId)}")
                .get()
                .build()
            client.newCall(request).execute().use { response ->
                val raw = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw Exception("Cloud status HTTP ${response.code}: ${raw.take(160)}")
                val json = JSONObject(raw)
                // If business_status is absent, the status defaults to SUBMITTED; for example,
                // {"status":"DELIVERED"} gives status SUBMITTED and message "Cloud delivery:
                // DELIVERED".
                Result.success(
                    MayaConnectOrderStatusDetails(
                        referenceId = referenceId,
                        status = json.optString("business_status", "SUBMITTED"),
                        message = "Cloud delivery: ${json.optString("status")}"
                    )
                )
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    // The candidates are tried in list order, and the first successful response wins.
    val candidateUrls = buildCandidateUrls(settings, "/api/v1/maya-connect/v1/purchase-orders/$referenceId")
    // This holds only thrown exceptions; non-success responses never set it.
    var lastError: Exception? = null
    for (endpoint in candidateUrls) {
        try {
            val req = Request.Builder().url(endpoint)
            // The Authorization header is sent only when an API token is set.
            if (settings.apiToken.isNotBlank()) req.header("Authorization", "Bearer ${settings.apiToken}")
            client.newCall(req.get().build()).execute().use { response ->
                val raw = response.body?.string().orEmpty()
                // return@use exits only the lambda, so the loop moves on to the next candidate.
                if (!response.isSuccessful) {
                    // Agle candidate URL par jaayein
                    return@use
                }
                val json = JSONObject(raw)

                val itemsArray = json.optJSONArray("items") ?: JSONArray()
                // The defaults differ from the cloud invoice parser: missing ordered, invoiced and
                // billed quantities become 1, free quantity becomes 0, and amounts become 0.0.
                val details = (0 until itemsArray.length()).map { idx ->
                    val it = itemsArray.optJSONObject(idx) ?: JSONObject()
                    MayaConnectInvoicedItem(
                        productId = it.optString("productId"),
                        productName = it.optString("productName"),
                        orderedQty = it.optInt("orderedQty", 1),
                        invoicedQty = it.optInt("invoicedQty", 1),
                        billedQty = it.optInt("billedQty", 1),
                        freeQty = it.optInt("freeQty", 0),
                        rate = it.optDouble("rate", 0.0),
                        discountPercent = it.optDouble("discountPercent", 0.0),
                        discountAmount = it.optDouble("discountAmount", 0.0),
                        batchNumber = it.optString("batchNumber"),
                        expiryDate = it.optString("expiryDate"),
                        mrp = it.optDouble("mrp", 0.0),
                        gstRate = it.optDouble("gstRate", 0.0),
                        netAmount = it.optDouble("netAmount", 0.0)
                    )
                }

                // This non-local return leaves the whole function from inside use, and the
                // response is closed first. A blank referenceId in the response falls back to the
                // requested id.
                return Result.success(
                    MayaConnectOrderStatusDetails(
                        referenceId = json.optString("referenceId").takeIf { it.isNotBlank() } ?: referenceId,
                        status = json.optString("status", "SUBMITTED"),
                        invoiceNumber = json.optString("invoiceNumber"),
                        invoiceDate = json.optString("invoiceDate"),
                        totalAmount = json.optDouble("totalAmount", 0.0),
                        items = details,
                        message = json.optString("message")
                    )
                )
            }
        } catch (e: Exception) {
            // The exception is recorded and the loop tries the next URL.
            lastError = e
        }
    }
    // If every candidate answered with a non-success code and none threw, the caller gets this
    // generic message; otherwise it gets the most recent exception.
    return Result.failure(lastError ?: Exception("Order status check failed"))
}
