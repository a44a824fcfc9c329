// Stand-in for the outside servers the app calls (PROJECT.md, "Outside services and their
// stand-ins"), written from the app's callers, run in-process by the tests and the start command:
//  - the distributor's ERP on the local network (MayaConnectClient in LOCAL_NETWORK mode): plain
//    HTTP on 127.0.0.1:erpPort (3000, the app's default port), paths under /api/v1/maya-connect/v1;
//  - the Maya Connect Cloud relay (MayaConnectClient in CLOUD mode, https://cloud.vendor.example),
//    the central registration server (CentralRegistration, https://central.registry.example) and the
//    update feed (AppUpdater, same host): HTTPS on 127.0.0.1:httpsPort (443), with the test
//    certificate stubs/tls/stubs.p12. The app's JVM reaches them by JVM settings only:
//      -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=stubs/tls/stubs.p12
//      -Djavax.net.ssl.trustStorePassword=changeit
// The server plays the distributor side: it keeps what it receives and answers from it. One store
// of orders serves both channels: a PO posted to the ERP, or sent as an encrypted cloud document
// (decrypted with the distributor party's own RSA key, see addDistributor), is kept; a test invoices
// it with invoiceOrder(), and the ERP status call, or the retailer's cloud inbox (a SALE_INVOICE
// sealed the way MayaConnectCrypto.decryptAndVerify opens it), then carries the invoiced lines.
package com.example.stubs

import com.example.data.MayaConnectCrypto
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.Signature
import java.security.spec.MGF1ParameterSpec
import java.security.spec.X509EncodedKeySpec
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONObject

class StubServer private constructor(erpPort: Int, httpsPort: Int) {

    data class Distributor(
        val mayaConnectId: String,
        val name: String,
        val contactPerson: String = "",
        val mobile: String = "",
        val email: String = "",
        val address: String = "",
        val state: String = "",
        val gstin: String = "",
        val drugLicense: String = "",
        val creditDays: Int = 30,
    )

    data class CatalogItem(
        val sku: String,
        val name: String,
        val mrp: Double,
        val purchaseRate: Double,
        val salesRate: Double,
        val gstRate: Double,
        val hsnCode: String = "",
        val packSize: String = "",
        val company: String = "",
        val composition: String = "",
        val category: String = "",
    )

    /** One line of a supplier invoice; invoicedQty includes freeQty, as the app reads it. */
    data class InvoiceLine(
        val productId: String,
        val invoicedQty: Int,
        val batchNumber: String,
        val expiryDate: String,
        val rate: Double,
        val mrp: Double = 0.0,
        val gstRate: Double = 0.0,
        val freeQty: Int = 0,
        val discountPercent: Double = 0.0,
    )

    private class Order(val reference: String, val payload: JSONObject, val cloudDocumentId: String?) {
        var status = "ACCEPTED"
        var invoice: JSONObject? = null
        var decision: JSONObject? = null
    }

    private class Party(val publicKey: PublicKey?, val privateKey: PrivateKey?, val clientSecret: String?)

    private class Document(
        val id: String, val sender: String, val recipient: String, val type: String,
        val sealed: JSONObject, val order: Order, var status: String = "DELIVERED", var businessStatus: String? = null,
    )

    private class Call(val method: String, val path: String, val query: Map<String, String>, val headers: Headers, val body: String)

    private class Reply(val code: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")

    private val distributors = LinkedHashMap<String, Distributor>()
    private val catalogs = HashMap<String, List<CatalogItem>>()
    private val parties = HashMap<String, Party>()
    private val orders = LinkedHashMap<String, Order>()
    private val documents = LinkedHashMap<String, Document>()
    private val tokens = HashMap<String, String>()
    private val pairings = mutableListOf<JSONObject>()
    private val decisions = mutableListOf<JSONObject>()
    private val installs = mutableListOf<JSONObject>()
    private val pings = mutableListOf<JSONObject>()
    private var update: JSONObject? = null
    private var updateApk = ByteArray(0)
    private var invoiceCount = 0

    /** When set, the ERP answers 401 unless the request carries "Authorization: Bearer <erpApiToken>". */
    @Volatile
    var erpApiToken: String? = null

    private val executor: ExecutorService = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
    private val erp = HttpServer.create(InetSocketAddress("127.0.0.1", erpPort), 0).apply {
        createContext("/") { serve(it, ::erpRoute) }
        executor = this@StubServer.executor
        start()
    }
    private val https = try {
        HttpsServer.create(InetSocketAddress("127.0.0.1", httpsPort), 0).apply {
            httpsConfigurator = HttpsConfigurator(tlsContext())
            createContext("/") { serve(it, ::httpsRoute) }
            executor = this@StubServer.executor
            start()
        }
    } catch (e: Exception) {
        erp.stop(0)
        throw e
    }

    val erpPort: Int get() = erp.address.port
    val httpsPort: Int get() = https.address.port

    fun stop() {
        erp.stop(0)
        https.stop(0)
        executor.shutdownNow()
    }

    // ---- set up by tests and the start command ----

    /** Registers a distributor: its ERP profile, and a cloud party with its own RSA key pair. */
    @Synchronized
    fun addDistributor(distributor: Distributor) {
        distributors[distributor.mayaConnectId] = distributor
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        parties[distributor.mayaConnectId] = Party(pair.public, pair.private, null)
    }

    @Synchronized
    fun setCatalog(distributorId: String, items: List<CatalogItem>) {
        catalogs[distributorId] = items
    }

    /**
     * Registers a retailer's cloud account: the clientSecret it trades for a token, and its public
     * key (MayaConnectCrypto.publicKeyPem(); the app publishes it nowhere) for invoices sealed to it
     * and for checking its signatures.
     */
    @Synchronized
    fun registerRetailer(connectId: String, clientSecret: String, publicKeyPem: String?) {
        parties[connectId] = Party(publicKeyPem?.let(::publicKey), null, clientSecret)
    }

    /**
     * The distributor invoices a received order (reference = the referenceId the app got back, its
     * localOrderId or its orderNumber). Amounts: billed = invoiced - free, discount on billed x rate,
     * GST on the rest. A cloud order also puts the sealed invoice in the retailer's inbox.
     */
    @Synchronized
    fun invoiceOrder(
        reference: String,
        lines: List<InvoiceLine>,
        invoiceNumber: String = "INV-%04d".format(invoiceCount + 1),
        invoiceDate: String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()),
        status: String = "INVOICED",
    ): JSONObject {
        val order = requireNotNull(findOrder(reference)) { "No order $reference" }
        val ordered = order.payload.getJSONArray("items").objects().associateBy { it.getString("productId") }
        val items = lines.map { line ->
            val billed = line.invoicedQty - line.freeQty
            val discount = round2(billed * line.rate * line.discountPercent / 100)
            JSONObject()
                .put("productId", line.productId)
                .put("productName", ordered[line.productId]?.optString("productName").orEmpty())
                .put("orderedQty", ordered[line.productId]?.optInt("quantity") ?: 0)
                .put("invoicedQty", line.invoicedQty)
                .put("billedQty", billed)
                .put("freeQty", line.freeQty)
                .put("rate", line.rate)
                .put("discountPercent", line.discountPercent)
                .put("discountAmount", discount)
                .put("batchNumber", line.batchNumber)
                .put("expiryDate", line.expiryDate)
                .put("mrp", line.mrp)
                .put("gstRate", line.gstRate)
                .put("netAmount", round2((billed * line.rate - discount) * (1 + line.gstRate / 100)))
        }
        invoiceCount++
        val invoice = JSONObject()
            .put("invoiceId", UUID.randomUUID().toString())
            .put("invoiceNumber", invoiceNumber)
            .put("invoiceDate", invoiceDate)
            .put("sourcePoReference", order.payload.getString("localOrderId"))
            .put("sourceCloudDocumentId", order.cloudDocumentId)
            .put("totalAmount", round2(items.sumOf { it.getDouble("netAmount") }))
            .put("items", JSONArray(items))
        order.invoice = invoice
        order.status = status
        if (order.cloudDocumentId != null) {
            val retailer = order.payload.getString("retailerConnectId")
            val retailerKey = checkNotNull(parties[retailer]?.publicKey) { "registerRetailer($retailer, …) with its public key first" }
            val distributor = order.payload.getString("distributorMayaConnectId")
            val sealed = seal(invoice.toString().toByteArray(), retailerKey, parties.getValue(distributor).privateKey!!)
            val id = UUID.randomUUID().toString()
            documents[id] = Document(id, distributor, retailer, "SALE_INVOICE", sealed, order, businessStatus = "INVOICED")
        }
        return JSONObject(invoice.toString())
    }

    /**
     * The set-up above, from a line of the start command's steps file ("stub <line>"), fields after
     * the first word split by '|':
     *   distributor <id> | <name>
     *   catalog <distributorId> | <sku> | <name> | <mrp> | <purchaseRate> | <salesRate> | <gstRate>
     *   invoice <productName> | <qty> | <batch> | <expiry> | <rate> | <mrp> | <gstRate> [| <freeQty>] [; <next line>]
     *   retailer <connectId> | <clientSecret>
     *   update <versionCode> | <versionName> | <mandatory>
     * invoice bills the order received last; a name the order doesn't hold is the line's product code.
     * retailer registers the store with the app's own public key (so it runs where the app's keystore
     * is); update publishes an update whose APK body is 4 KiB of filler.
     */
    @Synchronized
    fun play(line: String) {
        val what = line.substringBefore(' ')
        val rows = line.substringAfter(' ', "").split(';').map { row -> row.split('|').map { it.trim() } }
        val f = rows.first()
        when (what) {
            "distributor" -> addDistributor(Distributor(f[0], f[1]))
            "catalog" -> setCatalog(f[0], catalogs[f[0]].orEmpty() +
                CatalogItem(f[1], f[2], f[3].toDouble(), f[4].toDouble(), f[5].toDouble(), f[6].toDouble()))
            "invoice" -> {
                val order = checkNotNull(orders.values.lastOrNull()) { "No order received" }
                val ids = order.payload.getJSONArray("items").objects().associate { it.getString("productName") to it.getString("productId") }
                invoiceOrder(order.reference, rows.map { r ->
                    InvoiceLine(ids[r[0]] ?: r[0], r[1].toInt(), r[2], r[3], r[4].toDouble(), r[5].toDouble(), r[6].toDouble(), r.getOrNull(7)?.toInt() ?: 0)
                })
            }
            "retailer" -> registerRetailer(f[0], f[1], MayaConnectCrypto.publicKeyPem())
            "update" -> setUpdate(f[0].toInt(), f[1], f[2].toBoolean(), ByteArray(4096) { it.toByte() })
            else -> throw IllegalArgumentException("Unknown stub step \"$what\" (distributor, catalog, invoice, retailer, update)")
        }
    }

    /** Publishes an update in the feed that AppUpdater reads, with the APK body it downloads. */
    @Synchronized
    fun setUpdate(versionCode: Int, versionName: String, mandatory: Boolean, apk: ByteArray, notes: String = "") {
        update = JSONObject().put("versionCode", versionCode).put("versionName", versionName)
            .put("mandatory", mandatory).put("notes", notes)
        updateApk = apk
    }

    // ---- what it received, read by tests ----

    /** The PO payloads received, by either channel, in order of arrival. */
    @Synchronized
    fun receivedOrders(): List<JSONObject> = orders.values.map { JSONObject(it.payload.toString()) }

    /** Reference, status, invoice and decision of one order, as kept. */
    @Synchronized
    fun order(reference: String): JSONObject? = findOrder(reference)?.let { orderJson(it) }

    @Synchronized
    fun pairingRequests(): List<JSONObject> = pairings.toList()

    /** Invoice decisions: LAN /invoice-decisions bodies and cloud acks (with documentId). */
    @Synchronized
    fun invoiceDecisions(): List<JSONObject> = decisions.toList()

    @Synchronized
    fun installs(): List<JSONObject> = installs.toList()

    @Synchronized
    fun pings(): List<JSONObject> = pings.toList()

    // ---- the distributor's ERP (plain HTTP) ----

    private fun erpRoute(call: Call): Reply {
        if (!call.path.startsWith(ERP)) return error(404, "Not found")
        erpApiToken?.let { if (call.headers.getFirst("Authorization") != "Bearer $it") return error(401, "Pairing code is not valid") }
        val path = call.path.removePrefix(ERP)
        return when {
            call.method == "GET" && path == "/health" ->
                json(200, JSONObject().put("status", "CONNECTED").put("message", "Maya Connect ERP stand-in online"))
            call.method == "POST" && path == "/purchase-orders" -> receiveOrder(JSONObject(call.body), null)
            call.method == "GET" && path.startsWith("/purchase-orders/") -> {
                val order = findOrder(path.removePrefix("/purchase-orders/")) ?: return error(404, "Purchase order not found")
                val invoice = order.invoice
                json(200, JSONObject()
                    .put("referenceId", order.reference)
                    .put("status", order.status)
                    .put("invoiceNumber", invoice?.getString("invoiceNumber") ?: "")
                    .put("invoiceDate", invoice?.getString("invoiceDate") ?: "")
                    .put("totalAmount", invoice?.getDouble("totalAmount") ?: order.payload.optDouble("totalAmount", 0.0))
                    .put("items", invoice?.getJSONArray("items") ?: JSONArray())
                    .put("message", if (invoice == null) "Order received, not invoiced yet" else "Invoiced"))
            }
            call.method == "POST" && path == "/pairing-requests" -> {
                val body = JSONObject(call.body)
                pair(body.getString("retailerConnectId"), body.getString("distributorMayaConnectId"), body)
                    ?.let { json(200, JSONObject().put("referenceId", it.getString("pairingId")).put("status", it.getString("status")).put("message", "Pairing request received")) }
                    ?: error(404, "Distributor not found")
            }
            call.method == "GET" && path == "/catalog" -> catalog(call.query["distributorMayaConnectId"])
            call.method == "GET" && path == "/distributor-profile" -> {
                val d = distributors[call.query["distributorMayaConnectId"]] ?: return error(404, "Distributor not found")
                json(200, JSONObject().put("data", JSONObject()
                    .put("mayaConnectId", d.mayaConnectId).put("name", d.name).put("contactPerson", d.contactPerson)
                    .put("mobile", d.mobile).put("email", d.email).put("address", d.address).put("state", d.state)
                    .put("gstin", d.gstin).put("drugLicense", d.drugLicense).put("creditDays", d.creditDays)))
            }
            call.method == "POST" && path == "/invoice-decisions" -> {
                val body = JSONObject(call.body)
                val order = findOrder(body.getString("sourcePoReference")) ?: return error(404, "Purchase order not found")
                if (order.invoice == null) return error(409, "Purchase order is not invoiced")
                order.decision = body
                decisions += body
                json(200, JSONObject().put("referenceId", order.reference).put("status", body.getString("decision")).put("message", "Decision recorded"))
            }
            else -> error(404, "Not found")
        }
    }

    private fun receiveOrder(payload: JSONObject, cloudDocumentId: String?): Reply {
        for (key in listOf("localOrderId", "orderNumber", "distributorMayaConnectId", "retailerConnectId")) {
            if (payload.optString(key).isBlank()) return error(400, "$key is required")
        }
        if ((payload.optJSONArray("items")?.length() ?: 0) == 0) return error(400, "items are required")
        if (payload.getString("distributorMayaConnectId") !in distributors) return error(404, "Distributor not found")
        // A resent order (retry) gets the reference it had.
        val order = orders.values.firstOrNull { it.payload.getString("localOrderId") == payload.getString("localOrderId") }
            ?: Order(cloudDocumentId ?: "ERP-PO-%04d".format(orders.size + 1), payload, cloudDocumentId).also { orders[it.reference] = it }
        return json(200, JSONObject().put("referenceId", order.reference).put("status", order.status)
            .put("message", "PO ${payload.getString("orderNumber")} received"))
    }

    private fun findOrder(reference: String): Order? = orders[reference] ?: orders.values.firstOrNull {
        it.payload.optString("localOrderId") == reference || it.payload.optString("orderNumber") == reference
    }

    private fun pair(retailerConnectId: String, distributorId: String, request: JSONObject): JSONObject? {
        if (distributorId !in distributors) return null
        val pairing = JSONObject(request.toString())
            .put("pairingId", "PAIR-%04d".format(pairings.size + 1))
            .put("retailerConnectId", retailerConnectId)
            .put("status", if (request.optBoolean("requireApproval", true)) "PENDING_APPROVAL" else "APPROVED")
        pairings += pairing
        return pairing
    }

    private fun catalog(distributorId: String?): Reply {
        if (distributorId !in distributors) return error(404, "Distributor not found")
        return json(200, JSONObject().put("items", JSONArray(catalogs[distributorId].orEmpty().map {
            JSONObject().put("sku", it.sku).put("name", it.name).put("hsnCode", it.hsnCode).put("packSize", it.packSize)
                .put("mrp", it.mrp).put("purchaseRate", it.purchaseRate).put("salesRate", it.salesRate).put("gstRate", it.gstRate)
                .put("company", it.company).put("composition", it.composition).put("category", it.category)
        })))
    }

    // ---- HTTPS: cloud relay, central registration, update feed ----

    private fun httpsRoute(call: Call): Reply {
        val path = call.path
        when {
            call.method == "POST" && path == "/api/v1/pharmamanager/install" -> {
                installs += JSONObject(call.body)
                return json(200, JSONObject().put("status", "REGISTERED"))
            }
            call.method == "POST" && path == "/api/v1/pharmamanager/ping" -> {
                pings += JSONObject(call.body)
                return json(200, JSONObject().put("status", "OK"))
            }
            call.method == "GET" && path == UPDATE -> {
                val feed = update ?: return error(404, "No update published")
                val host = call.headers.getFirst("Host") ?: "central.registry.example"
                return json(200, JSONObject(feed.toString()).put("apkUrl", "https://$host$UPDATE/app.apk"))
            }
            call.method == "GET" && path == "$UPDATE/app.apk" ->
                return if (update == null) error(404, "No update published") else Reply(200, updateApk, "application/vnd.android.package-archive")
            call.method == "POST" && path == "/api/v1/auth/token" -> {
                val body = JSONObject(call.body)
                val connectId = body.optString("connectId")
                val secret = parties[connectId]?.clientSecret
                if (secret == null || secret != body.optString("clientSecret")) return error(401, "Invalid connect ID or client secret")
                val token = UUID.randomUUID().toString()
                tokens[token] = connectId
                return json(200, JSONObject().put("accessToken", token).put("expiresIn", 3600))
            }
        }
        val actor = tokens[call.headers.getFirst("Authorization")?.removePrefix("Bearer ")]
            ?: return error(401, "Missing or invalid access token")
        val documentPath = Regex("/api/v1/documents/([^/]+)/(status|ack)").matchEntire(path)
        return when {
            call.method == "GET" && path.matches(Regex("/api/v1/parties/[^/]+/public-key")) -> {
                val id = path.split("/")[4]
                val key = parties[id]?.publicKey ?: return error(404, "Party $id has no public key")
                json(200, JSONObject().put("connectId", id).put("publicKeyPem", pem(key)))
            }
            call.method == "POST" && path == "/api/v1/documents" -> submitDocument(actor, JSONObject(call.body))
            call.method == "GET" && path == "/api/v1/documents/inbox" -> {
                val limit = call.query["limit"]?.toIntOrNull() ?: 100
                json(200, JSONObject().put("items", JSONArray(documents.values
                    .filter { it.recipient == actor && it.status != "ACKNOWLEDGED" }
                    .take(limit)
                    .map { doc ->
                        JSONObject().put("id", doc.id).put("document_type", doc.type).put("sender_connect_id", doc.sender)
                            .put("encrypted_payload", doc.sealed.getString("encryptedPayload"))
                            .put("nonce", doc.sealed.getString("nonce"))
                            .put("auth_tag", doc.sealed.getString("authTag"))
                            .put("wrapped_key", doc.sealed.getString("wrappedKey"))
                            .put("signature", doc.sealed.getString("signature"))
                            .put("content_sha256", doc.sealed.getString("contentSha256"))
                            .put("sender_public_key_pem", pem(parties.getValue(doc.sender).publicKey!!))
                    })))
            }
            documentPath != null -> {
                val doc = documents[documentPath.groupValues[1]]?.takeIf { actor == it.sender || actor == it.recipient }
                    ?: return error(404, "Document not found")
                if (call.method == "GET" && documentPath.groupValues[2] == "status") {
                    json(200, JSONObject().put("id", doc.id).put("status", doc.status).put("business_status", doc.businessStatus ?: doc.order.status))
                } else if (call.method == "PATCH" && documentPath.groupValues[2] == "ack" && actor == doc.recipient) {
                    val body = JSONObject(call.body)
                    doc.status = "ACKNOWLEDGED"
                    doc.businessStatus = body.optString("businessStatus").ifBlank { if (body.optBoolean("accepted")) "ACCEPTED" else "REJECTED" }
                    val decision = JSONObject(call.body).put("documentId", doc.id)
                        .put("sourcePoReference", doc.order.payload.getString("localOrderId"))
                    doc.order.decision = decision
                    decisions += decision
                    json(200, JSONObject().put("referenceId", doc.id).put("status", doc.status)
                        .put("business_status", doc.businessStatus).put("message", "Acknowledged"))
                } else error(405, "Method not allowed")
            }
            call.method == "POST" && path == "/api/v1/pairings" -> {
                val pairing = pair(actor, JSONObject(call.body).optString("distributorConnectId"), JSONObject(call.body))
                    ?: return error(404, "Distributor not found")
                json(201, JSONObject().put("pairingId", pairing.getString("pairingId")).put("status", pairing.getString("status"))
                    .put("message", "Pairing request sent to distributor"))
            }
            call.method == "GET" && path.startsWith("/api/v1/catalogs/") -> catalog(path.removePrefix("/api/v1/catalogs/"))
            else -> error(404, "Not found")
        }
    }

    private fun submitDocument(sender: String, envelope: JSONObject): Reply {
        val recipient = envelope.optString("recipientConnectId")
        val recipientKey = parties[recipient]?.privateKey ?: return error(404, "Recipient $recipient not found")
        if (envelope.optString("documentType") != "PURCHASE_ORDER") return error(400, "Unsupported documentType")
        val key = envelope.optString("idempotencyKey")
        documents.values.firstOrNull { it.sender == sender && it.order.payload.optString("localOrderId") == key && key.isNotBlank() }
            ?.let { return documentReply(it) }
        val payload = try {
            JSONObject(String(open(envelope, recipientKey, parties[sender]?.publicKey), Charsets.UTF_8))
        } catch (e: Exception) {
            return error(400, "Document rejected: ${e.message}")
        }
        val id = UUID.randomUUID().toString()
        val received = receiveOrder(payload, id)
        if (received.code != 200) return received
        val order = findOrder(payload.getString("localOrderId"))!!
        val doc = Document(id, sender, recipient, "PURCHASE_ORDER", envelope, order)
        documents[id] = doc
        return documentReply(doc)
    }

    private fun documentReply(doc: Document) = json(201, JSONObject().put("id", doc.id).put("referenceId", doc.id)
        .put("status", doc.status).put("business_status", doc.order.status).put("message", "Document delivered to ${doc.recipient}"))

    // ---- the envelope of MayaConnectCrypto: AES-256-GCM payload, RSA-OAEP(SHA-256) wrapped key,
    //      SHA256withRSA signature over the SHA-256 digest of the plaintext ----

    private fun seal(plaintext: ByteArray, recipient: PublicKey, signer: PrivateKey): JSONObject {
        val aesKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val nonce = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val sealed = Cipher.getInstance("AES/GCM/NoPadding")
            .apply { init(Cipher.ENCRYPT_MODE, aesKey, GCMParameterSpec(128, nonce)) }
            .doFinal(plaintext)
        val hash = MessageDigest.getInstance("SHA-256").digest(plaintext)
        return JSONObject()
            .put("encryptedPayload", b64(sealed.copyOfRange(0, sealed.size - 16)))
            .put("nonce", b64(nonce))
            .put("authTag", b64(sealed.copyOfRange(sealed.size - 16, sealed.size)))
            .put("wrappedKey", b64(oaep(Cipher.ENCRYPT_MODE, recipient).doFinal(aesKey.encoded)))
            .put("signature", b64(Signature.getInstance("SHA256withRSA").apply { initSign(signer); update(hash) }.sign()))
            .put("contentSha256", hash.joinToString("") { "%02x".format(it) })
    }

    private fun open(envelope: JSONObject, recipient: PrivateKey, sender: PublicKey?): ByteArray {
        val aesKey = SecretKeySpec(oaep(Cipher.DECRYPT_MODE, recipient).doFinal(unb64(envelope.getString("wrappedKey"))), "AES")
        val plaintext = Cipher.getInstance("AES/GCM/NoPadding")
            .apply { init(Cipher.DECRYPT_MODE, aesKey, GCMParameterSpec(128, unb64(envelope.getString("nonce")))) }
            .doFinal(unb64(envelope.getString("encryptedPayload")) + unb64(envelope.getString("authTag")))
        val hash = MessageDigest.getInstance("SHA-256").digest(plaintext)
        require(hash.joinToString("") { "%02x".format(it) }.equals(envelope.getString("contentSha256"), ignoreCase = true)) { "content hash mismatch" }
        if (sender != null) {
            val verified = Signature.getInstance("SHA256withRSA").apply { initVerify(sender); update(hash) }
                .verify(unb64(envelope.getString("signature")))
            require(verified) { "signature verification failed" }
        }
        return plaintext
    }

    private fun oaep(mode: Int, key: java.security.Key) = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding").apply {
        init(mode, key, OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT))
    }

    // ---- plumbing ----

    private fun serve(exchange: HttpExchange, route: (Call) -> Reply) {
        try {
            val uri = exchange.requestURI
            val call = Call(
                exchange.requestMethod, uri.rawPath,
                uri.rawQuery.orEmpty().split("&").filter { "=" in it }.associate {
                    URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
                },
                exchange.requestHeaders, exchange.requestBody.readBytes().toString(Charsets.UTF_8),
            )
            val reply = try {
                synchronized(this) { route(call) }
            } catch (e: org.json.JSONException) {
                error(400, "Bad JSON: ${e.message}")
            } catch (e: Exception) {
                error(500, e.toString())
            }
            exchange.responseHeaders.set("Content-Type", reply.type)
            exchange.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            exchange.responseBody.write(reply.body)
        } finally {
            exchange.close()
        }
    }

    private fun orderJson(order: Order) = JSONObject()
        .put("referenceId", order.reference)
        .put("status", order.status)
        .put("cloudDocumentId", order.cloudDocumentId)
        .put("payload", JSONObject(order.payload.toString()))
        .put("invoice", order.invoice?.let { JSONObject(it.toString()) })
        .put("decision", order.decision?.let { JSONObject(it.toString()) })

    companion object {
        private const val ERP = "/api/v1/maya-connect/v1"
        private const val UPDATE = "/api/v1/pharmamanager/update"
        private val PASSWORD = "changeit".toCharArray()

        /**
         * Starts both listeners on 127.0.0.1 (port 0 picks a free port). The HTTPS listener's key is
         * read from the system property stubs.keystore, default stubs/tls/stubs.p12 (from the
         * project directory). Call stop() when done.
         */
        @JvmStatic
        @JvmOverloads
        fun start(erpPort: Int = 3000, httpsPort: Int = 443): StubServer = StubServer(erpPort, httpsPort)

        private fun tlsContext(): SSLContext {
            val keyStore = KeyStore.getInstance("PKCS12", "SUN")
            File(System.getProperty("stubs.keystore", "stubs/tls/stubs.p12")).inputStream().use { keyStore.load(it, PASSWORD) }
            val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keyStore, PASSWORD) }
            // Under Robolectric, Conscrypt is the first provider, and the JDK's own TLS then fails to
            // start (its EC groups go through Conscrypt, which rejects binary curves): use Conscrypt.
            val tls = Security.getProvider("Conscrypt")?.name ?: "SunJSSE"
            return SSLContext.getInstance("TLS", tls).apply { init(keys.keyManagers, null, null) }
        }

        private fun json(code: Int, body: JSONObject) = Reply(code, body.toString().toByteArray())
        private fun error(code: Int, message: String) = json(code, JSONObject().put("message", message))
        private fun round2(value: Double) = Math.round(value * 100) / 100.0
        private fun b64(bytes: ByteArray) = Base64.getEncoder().encodeToString(bytes)
        private fun unb64(text: String) = Base64.getMimeDecoder().decode(text)
        private fun pem(key: PublicKey) = "-----BEGIN PUBLIC KEY-----\n" +
            b64(key.encoded).chunked(64).joinToString("\n") + "\n-----END PUBLIC KEY-----"
        private fun publicKey(pem: String): PublicKey = KeyFactory.getInstance("RSA").generatePublic(
            X509EncodedKeySpec(unb64(pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").replace("\\s".toRegex(), "")))
        )
        private fun JSONArray.objects() = (0 until length()).map { getJSONObject(it) }
    }
}
