/*
 * Fetches the retailer's cloud inbox, keeps only sale-invoice entries, and for each one looks up
 * the sender's public key, decrypts and verifies the payload, then maps the plaintext JSON into
 * downloaded invoice and line-item models. One bearer token for the retailer's connect id
 * authorises both the inbox request and every key lookup. Any exception in the HTTP call, JSON
 * parsing, key lookup or decryption makes the whole call return a failed Result, so no partial
 * list is ever returned.
 */
package com.example.data

import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * Retailer side: Maya cloud se encrypted sale invoices laain, verify + decrypt karke return karein.
 */
internal suspend fun MayaConnectClient.loadCloudInvoices(
    settings: MayaConnectSettings
): Result<List<MayaConnectDownloadedInvoice>> {
    // Outside cloud mode, or with incomplete settings, the result is an empty success rather than
    // a failure.
    if (settings.mode != MayaConnectMode.CLOUD || !settings.isConfigured()) {
        return Result.success(emptyList())
    }
    return try {
        // The token is fetched once and reused for each sender-key lookup inside the loop.
        val token = cloudToken(settings, settings.retailerConnectId)
        val request = Request.Builder()
            .url("${settings.baseUrl}/api/v1/documents/inbox?limit=100")
            .header("Authorization", "Bearer $token")
            .get()
            .build()
        // use closes the response even when the body below throws.
        client.newCall(request).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            // Only the first 160 characters of the body go into the error, so a long error page
            // still gives a short message.
            if (!response.isSuccessful) throw Exception("Cloud inbox HTTP ${response.code}: ${raw.take(160)}")
            // A body without an items array yields an empty success list.
            val items = JSONObject(raw).optJSONArray("items") ?: JSONArray()
            val downloaded = mutableListOf<MayaConnectDownloadedInvoice>()
            for (i in 0 until items.length()) {
                // Non-object entries and other document types are skipped quietly; these are the
                // only entries skipped without failing the load.
                val doc = items.optJSONObject(i) ?: continue
                if (doc.optString("document_type") != "SALE_INVOICE") continue

                // getString throws if any envelope field is missing, which fails the entire load
                // rather than just this document.
                val encrypted = EncryptedMayaDocument(
                    encryptedPayload = doc.getString("encrypted_payload"),
                    nonce = doc.getString("nonce"),
                    authTag = doc.getString("auth_tag"),
                    wrappedKey = doc.getString("wrapped_key"),
                    signature = doc.getString("signature"),
                    contentSha256 = doc.getString("content_sha256")
                )
                // The sender's key comes from the party directory, as a PO's recipient key does; a
                // key carried in the document would verify whatever its holder signed.
                val senderPublicKeyPem = partyPublicKeyPem(settings, token, doc.getString("sender_connect_id"), "Sender")
                // If verification or decryption throws, control goes straight to the catch below.
                val plaintext = MayaConnectCrypto.decryptAndVerify(encrypted, senderPublicKeyPem)
                val json = JSONObject(String(plaintext, Charsets.UTF_8))
                val itemsArray = json.optJSONArray("items") ?: JSONArray()
                // A null element becomes an empty object, giving empty strings, zero ints and NaN
                // doubles, since optDouble without a default returns NaN.
                val invoicedItems = (0 until itemsArray.length()).map { idx ->
                    val it = itemsArray.optJSONObject(idx) ?: JSONObject()
                    MayaConnectInvoicedItem(
                        productId = it.optString("productId"),
                        productName = it.optString("productName"),
                        orderedQty = it.optInt("orderedQty"),
                        invoicedQty = it.optInt("invoicedQty"),
                        billedQty = it.optInt("billedQty"),
                        freeQty = it.optInt("freeQty"),
                        rate = it.optDouble("rate"),
                        discountPercent = it.optDouble("discountPercent"),
                        discountAmount = it.optDouble("discountAmount"),
                        batchNumber = it.optString("batchNumber"),
                        expiryDate = it.optString("expiryDate"),
                        mrp = it.optDouble("mrp"),
                        gstRate = it.optDouble("gstRate"),
                        netAmount = it.optDouble("netAmount")
                    )
                }
                // documentId and contentSha256 come from the envelope, the rest from the decrypted
                // content; a sourceCloudDocumentId that is blank or the literal text "null" is
                // stored as Kotlin null.
                downloaded.add(
                    MayaConnectDownloadedInvoice(
                        documentId = doc.getString("id"),
                        invoiceId = json.optString("invoiceId"),
                        invoiceNumber = json.optString("invoiceNumber"),
                        invoiceDate = json.optString("invoiceDate"),
                        sourcePoReference = json.optString("sourcePoReference"),
                        sourceCloudDocumentId = json.optString("sourceCloudDocumentId").takeIf { s -> s.isNotBlank() && s != "null" },
                        totalAmount = json.optDouble("totalAmount"),
                        contentSha256 = doc.getString("content_sha256"),
                        items = invoicedItems
                    )
                )
            }
            Result.success(downloaded)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
