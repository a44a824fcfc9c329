/*
 * Sends a retailer's accept or reject decision on an invoice, either to a local ERP or to the
 * cloud document service, depending on settings.mode. In every mode other than CLOUD it posts a
 * JSON decision keyed by retailer connect ID and source PO reference to each candidate URL in turn
 * and returns the first Success. In CLOUD mode it PATCHes an acknowledgement for documentId,
 * authorised with a token from client.cloudToken. Errors in that branch come back as a Failure
 * result instead of being thrown.
 */
package com.example.data

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class AcknowledgeCloudInvoiceAction(
    private val settings: MayaConnectSettings,
    private val sourcePoReference: String,
    private val accepted: Boolean,
    private val reason: String,
    private val client: MayaConnectClient,
    private val documentId: String,
) {
    suspend operator fun invoke(): MayaConnectResult {
        // Every mode except CLOUD takes this path, so sourcePoReference and reason are only sent
        // here, and documentId is only used by the cloud request.
        if (settings.mode != MayaConnectMode.CLOUD) {
            val body = JSONObject()
                .put("retailerConnectId", settings.retailerConnectId)
                .put("sourcePoReference", sourcePoReference)
                .put("decision", if (accepted) "ACCEPTED" else "REJECTED")
                .put("reason", reason)
                .toString()
            // URLs are tried in the order buildCandidateUrls returns them, and the same body
            // string is reused for each request; a non-Success result moves on to the next URL.
            for (erpUrl in client.buildCandidateUrls(settings, "/api/v1/maya-connect/v1/invoice-decisions")) {
                val request = Request.Builder()
                    .url(erpUrl)
                    .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .apply {
                        // Authorization is added only when a token is configured; with a blank
                        // token the request goes out without it.
                        if (settings.apiToken.isNotBlank()) header("Authorization", "Bearer ${settings.apiToken}")
                    }
                    .build()
                val result = client.execute(request)
                if (result is MayaConnectResult.Success) return result
            }
            // Reached when every candidate fails or the list is empty, and the individual failure
            // messages are discarded.
            return MayaConnectResult.Failure("Local ERP ko invoice decision sync nahi hua.")
        }
        // Only the cloud branch sits inside try, so an exception from cloudToken or request
        // building becomes a Failure carrying its message or the fallback text.
        return try {
            // The cloud body states the decision twice, as a boolean and as a status string, and
            // sends no reason.
            val body = JSONObject()
                .put("accepted", accepted)
                .put("businessStatus", if (accepted) "ACCEPTED" else "REJECTED")
                .toString()
            client.executeCloud(
                Request.Builder()
                    .url("${settings.baseUrl}/api/v1/documents/$documentId/ack")
                    .header("Authorization", "Bearer ${client.cloudToken(settings, settings.retailerConnectId)}")
                    .patch(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .build(),
                "Invoice decision synced.",
            )
        } catch (error: Exception) {
            MayaConnectResult.Failure(error.message ?: "Invoice decision sync failed.")
        }
    }
}
