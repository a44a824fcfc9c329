/*
 * Connects to a Maya Connect ERP in one of two modes. In local network mode it tries the
 * configured host and then a few common ports, and for some calls it can scan nearby /24 subnets
 * for a health endpoint. In cloud mode it uses a single HTTPS base URL. The public suspend
 * functions switch to Dispatchers.IO and hand off to blocking helpers, several of which are
 * defined elsewhere and call back into the internal members here. For a cloud purchase order,
 * cloudToken supplies a cached bearer token, partyPublicKeyPem fetches the recipient key, and the
 * encrypted, signed payload is posted as an envelope. executeCloud and execute both turn HTTP
 * replies into MayaConnectResult and mark 5xx, 408 and 429 as retryable.
 */
package com.example.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException
import java.net.Inet4Address
import java.net.NetworkInterface
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The default client uses a 5 s connect timeout and a 10 s read timeout. The now parameter
 * supplies the clock that cloudToken uses for expiry checks, so a test can pass a fixed or
 * advancing clock.
 */
open class MayaConnectClient(
    httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build(),
    private val now: () -> Long = { System.currentTimeMillis() },
) {
    // Derived from the caller's client through newBuilder. Redirects that switch between HTTP and
    // HTTPS are not followed, and the interceptor is added at the network level, so it sees every
    // request that actually goes out, including redirects and retries.
    internal val client: OkHttpClient = httpClient.newBuilder()
        .followSslRedirects(false)
        .addNetworkInterceptor(HttpsCredentialsInterceptor())
        .build()
    // addLast puts the reflective Kotlin factory after Moshi's built-in adapters, so those
    // adapters keep priority and reflection handles the Kotlin payload classes.
    private val moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
    private val payloadAdapter = moshi.adapter(MayaConnectOrderPayload::class.java)
    internal val pairingAdapter = moshi.adapter(MayaConnectPairingPayload::class.java)
    private val responseAdapter = moshi.adapter(MayaConnectOrderResponse::class.java)

    // Holds the cached cloud bearer token. It is written only inside the synchronized cloudToken
    // and is marked volatile so other threads see the latest value.
    @Volatile
    private var cloudAccessToken: String? = null

    // Epoch milliseconds, taken from now(), after which the cached token is treated as expired. A
    // value of 0 means nothing is cached.
    @Volatile
    private var cloudAccessTokenExpiry: Long = 0L

    // Records which baseUrl, connectId and secret hash the cached token belongs to. It is read and
    // written only inside the synchronized cloudToken.
    private var cloudTokenIdentity: String? = null

    internal fun buildCandidateUrls(settings: MayaConnectSettings, path: String): List<String> {
        if (settings.mode == MayaConnectMode.CLOUD) {
            return listOf(settings.baseUrl + path)
        }
        // The scheme prefix and any trailing slash are removed so that a host pasted as a full URL
        // still splits cleanly into host and port.
        val cleanHostValue = settings.host.trim().removePrefix("http://").removePrefix("https://").trimEnd('/')
        val hostParts = cleanHostValue.split(":")
        // A blank host falls back to 10.0.2.2.
        val cleanHost = hostParts.getOrNull(0)?.trim().takeUnless { it.isNullOrBlank() } ?: "10.0.2.2"
        // A port written inside the host field takes precedence over settings.port. An
        // out-of-range value such as 0 or 70000 is replaced by 3000 on the next line.
        val specifiedPort = hostParts.getOrNull(1)?.toIntOrNull() ?: settings.port
        val safePort = if (specifiedPort in 1..65535) specifiedPort else 3000
        val protocolCore = if (settings.host.trim().startsWith("https://")) "https" else "http"

        val targetHosts = mutableListOf("$protocolCore://$cleanHost:$safePort$path")

        val commonPorts = listOf(3000, 3001, 8080, 5173)
        for (p in commonPorts) {
            val alternative = "$protocolCore://$cleanHost:$p$path"
            if (!targetHosts.contains(alternative)) {
                targetHosts.add(alternative)
            }
        }
        return targetHosts
    }

    suspend fun test(settings: MayaConnectSettings): MayaConnectResult = withContext(Dispatchers.IO) {
        runTest(settings)
    }

    suspend fun sendPurchaseOrder(
        settings: MayaConnectSettings,
        payloadJson: String,
        onDiscoveredHost: ((String, Int) -> Unit)? = null,
    ): MayaConnectResult = withContext(Dispatchers.IO) {
        submitPurchaseOrder(settings, payloadJson, onDiscoveredHost)
    }

    suspend fun requestPairing(
        settings: MayaConnectSettings,
        payload: MayaConnectPairingPayload,
        onDiscoveredHost: ((String, Int) -> Unit)? = null,
    ): MayaConnectResult = withContext(Dispatchers.IO) {
        pairDevice(settings, payload, onDiscoveredHost)
    }

    suspend fun getOrderStatus(
        settings: MayaConnectSettings,
        referenceId: String,
    ): MayaConnectResult = withContext(Dispatchers.IO) {
        // Turns the Result from getOrderStatusDetails into a MayaConnectResult. A failure with no
        // message gets the fixed text.
        getOrderStatusDetails(settings, referenceId).fold(
            onSuccess = { details ->
                MayaConnectResult.Success(details.referenceId, details.status, details.message)
            },
            onFailure = { error ->
                MayaConnectResult.Failure(error.message ?: "Order status check failed")
            }
        )
    }

    open suspend fun getOrderStatusDetails(
        settings: MayaConnectSettings,
        referenceId: String,
    ): Result<MayaConnectOrderStatusDetails> = withContext(Dispatchers.IO) {
        fetchOrderStatusDetails(settings, referenceId)
    }

    suspend fun downloadCatalog(
        settings: MayaConnectSettings,
        distributorId: String,
        retailerId: String,
        onDiscoveredHost: ((String, Int) -> Unit)? = null,
    ): Result<List<MayaConnectCatalogItem>> = withContext(Dispatchers.IO) {
        // Runs a CatalogDownloadAction by invoking it. Note that it receives retailerId before
        // distributorId, the reverse of this method's parameter order.
        CatalogDownloadAction(settings, this@MayaConnectClient, retailerId, distributorId, onDiscoveredHost)()
    }

    @Throws(JSONException::class)
    internal fun parseCatalogItems(body: String): List<MayaConnectCatalogItem> {
        val trimmed = body.trim()
        val dataArray = when {
            trimmed.startsWith("[") -> JSONArray(trimmed)
            trimmed.startsWith("{") -> {
                val root = JSONObject(trimmed)
                root.optJSONArray("items")
                    ?: root.optJSONArray("data")
                    ?: root.optJSONObject("data")?.optJSONArray("items")
                    ?: root.optJSONArray("catalog")
                    ?: JSONArray()
            }
            else -> JSONArray()
        }
        return (0 until dataArray.length()).map { i ->
            val object_ = dataArray.optJSONObject(i) ?: JSONObject()
            // A blank sku falls back to a 1-based position code, so the third element becomes
            // PRD-3 and its name becomes "Product PRD-3". Numeric fields missing from the element
            // default to 0.0.
            val sku = object_.optString("sku").ifBlank { "PRD-${i + 1}" }
            MayaConnectCatalogItem(
                sku = sku,
                name = object_.optString("name").ifBlank { "Product $sku" },
                hsnCode = object_.optString("hsnCode"),
                packSize = object_.optString("packSize"),
                mrp = object_.optDouble("mrp", 0.0),
                purchaseRate = object_.optDouble("purchaseRate", 0.0),
                salesRate = object_.optDouble("salesRate", 0.0),
                gstRate = object_.optDouble("gstRate", 0.0),
                company = object_.optString("company").ifBlank {
                    // The company field falls back to manufacturerName and then to brand, and ends
                    // as an empty string if all three are blank.
                    object_.optString("manufacturerName").ifBlank { object_.optString("brand") }
                },
                composition = object_.optString("composition"),
                category = object_.optString("category").ifBlank { object_.optString("categoryName") },
            )
        }
    }

    // Returns "ip:port" for the first host that answers the health probe, or null if none does.
    suspend fun discoverLocalErpServer(): String? = withContext(Dispatchers.IO) {
        val candidateSubnets = mutableSetOf<String>()
        try {
            val ifaces = NetworkInterface.getNetworkInterfaces()
            while (ifaces.hasMoreElements()) {
                val iface = ifaces.nextElement()
                if (iface.isLoopback || !iface.isUp) continue
                val addrs = iface.inetAddresses
                while (addrs.hasMoreElements()) {
                    val addr = addrs.nextElement()
                    if (addr is Inet4Address && !addr.isLoopbackAddress) {
                        val ip = addr.hostAddress ?: continue
                        val lastDot = ip.lastIndexOf('.')
                        if (lastDot > 0) {
                            candidateSubnets.add(ip.substring(0, lastDot + 1))
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // ignore
        }
        if (candidateSubnets.isEmpty()) {
            // These fixed prefixes are used only when no usable interface address was found,
            // including when listing the interfaces threw an exception.
            candidateSubnets.addAll(listOf("192.168.1.", "192.168.0.", "192.168.29.", "192.168.31.", "10.0.0."))
        }

        // Short 600 ms timeouts keep each probe of a silent address brief. Each IP can still take
        // several seconds, because up to three ports are tried one after another.
        val shortClient = client.newBuilder()
            .connectTimeout(600, TimeUnit.MILLISECONDS)
            .readTimeout(600, TimeUnit.MILLISECONDS)
            .build()

        val commonPorts = listOf(3000, 3001, 8080)
        val emulatorHosts = listOf("10.0.2.2", "127.0.0.1", "localhost")

        // A host counts as found only if the reply is a 2xx and its body contains "Maya Connect",
        // "SUBMITTED" or "status". Each probe swallows its own exceptions, so awaitAll never fails
        // because one address failed.
        fun probeMayaConnectServer(ip: String): String? {
            for (port in commonPorts) {
                try {
                    val request = Request.Builder()
                        .url("http://$ip:$port/api/v1/maya-connect/v1/health")
                        .build()
                    val response = shortClient.newCall(request).execute()
                    val respBodyStr = response.body?.string().orEmpty()
                    val success = response.isSuccessful
                    response.close()
                    if (success && (respBodyStr.contains("Maya Connect") || respBodyStr.contains("SUBMITTED") || respBodyStr.contains("status"))) {
                        return "$ip:$port"
                    }
                } catch (ignored: Exception) {}
            }
            return null
        }

        // First check emulator loopback and localhost directly
        for (loopback in emulatorHosts) {
            val found = probeMayaConnectServer(loopback)
            if (found != null) return@withContext found
        }

        // Parallel scanning for full local subnet space
        for (subnet in candidateSubnets) {
            // Each subnet is scanned in chunks of 35 concurrent probes. The 254 addresses make 8
            // chunks, seven of 35 and a last one of 9. Every probe in a chunk must finish before
            // the first non-null result in address order is returned, and later chunks are not
            // started.
            val ips = (1..254).map { "$subnet$it" }
            for (chunk in ips.chunked(35)) {
                val deferredResults = chunk.map { ip ->
                    async { probeMayaConnectServer(ip) }
                }
                val found = deferredResults.awaitAll().firstOrNull { it != null }
                if (found != null) {
                    return@withContext found
                }
            }
        }
        null
    }

    suspend fun fetchDistributorProfile(
        settings: MayaConnectSettings,
        distributorMayaConnectId: String,
        onDiscoveredHost: ((String, Int) -> Unit)? = null,
    ): Result<DistributorProfileDto> = withContext(Dispatchers.IO) {
        // The distributor ID is inserted into the query string as given.
        val path = "/api/v1/maya-connect/v1/distributor-profile?distributorMayaConnectId=$distributorMayaConnectId"
        var lastError: Exception? = null

        // Attempt standard candidate hosts
        for (urlTarget in buildCandidateUrls(settings, path)) {
            try {
                val reqBuilder = Request.Builder().url(urlTarget)
                if (settings.apiToken.isNotBlank()) {
                    reqBuilder.header("Authorization", "Bearer ${settings.apiToken}")
                }
                client.newCall(reqBuilder.get().build()).execute().use { resp ->
                    val bodyStr = resp.body?.string().orEmpty()
                    if (resp.isSuccessful) {
                        // A 2xx body without a data object throws JSONException. That is also
                        // recorded as lastError and the next candidate is tried.
                        val object_ = JSONObject(bodyStr).getJSONObject("data")
                        return@withContext Result.success(
                            DistributorProfileDto(
                                mayaConnectId = object_.optString("mayaConnectId"),
                                name = object_.optString("name"),
                                contactPerson = object_.optString("contactPerson"),
                                mobile = object_.optString("mobile"),
                                email = object_.optString("email"),
                                address = object_.optString("address"),
                                state = object_.optString("state", "Delhi"),
                                gstin = object_.optString("gstin"),
                                drugLicense = object_.optString("drugLicense"),
                                creditDays = object_.optInt("creditDays", 30)
                            )
                        )
                    } else {
                        val errMsg = runCatching { JSONObject(bodyStr).optString("message") }.getOrNull()
                            ?.takeUnless { it.isBlank() }
                        throw Exception(errMsg ?: "ERP HTTP ${resp.code}")
                    }
                }
            } catch (e: Exception) {
                lastError = e
            }
        }

        // Auto-Discovery Fallback for Profile Fetch
        if (settings.mode == MayaConnectMode.LOCAL_NETWORK) {
            // Discovery runs only in local network mode after every candidate has failed. It can
            // take a long time because it may scan whole subnets.
            val discovered = discoverLocalErpServer()
            if (discovered != null) {
                val parts = discovered.split(":")
                val discHost = parts[0]
                val discPort = parts.getOrNull(1)?.toIntOrNull() ?: 3000
                // The callback receives the discovered host and port before the retry. It is
                // therefore called even if the fetch on the next lines fails.
                onDiscoveredHost?.invoke(discHost, discPort)

                // The discovered server is always contacted over http, because the probes only
                // used http.
                val discoveredUrl = "http://$discHost:$discPort$path"
                try {
                    val reqBuilder = Request.Builder().url(discoveredUrl)
                    if (settings.apiToken.isNotBlank()) {
                        reqBuilder.header("Authorization", "Bearer ${settings.apiToken}")
                    }
                    client.newCall(reqBuilder.get().build()).execute().use { resp ->
                        val bodyStr = resp.body?.string().orEmpty()
                        if (resp.isSuccessful) {
                            val object_ = JSONObject(bodyStr).getJSONObject("data")
                            return@withContext Result.success(
                                DistributorProfileDto(
                                    mayaConnectId = object_.optString("mayaConnectId"),
                                    name = object_.optString("name"),
                                    contactPerson = object_.optString("contactPerson"),
                                    mobile = object_.optString("mobile"),
                                    email = object_.optString("email"),
                                    address = object_.optString("address"),
                                    state = object_.optString("state", "Delhi"),
                                    gstin = object_.optString("gstin"),
                                    drugLicense = object_.optString("drugLicense"),
                                    creditDays = object_.optInt("creditDays", 30)
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    // A non-2xx reply at this point throws nothing, so lastError keeps whatever
                    // failure was recorded before.
                    lastError = e
                }
            }
        }

        // The last recorded error message takes priority. The generic text, which names the
        // configured host and port, is used only when no exception was recorded.
        val target = if (settings.host.isBlank()) "ERP IP set nahi hai" else "${settings.host}:${settings.port}"
        Result.failure(
            Exception(
                lastError?.message
                    ?: "ERP se connect nahi ho saka ($target). '🔍 Auto-Detect' dabayein ya ERP IP dalein."
            )
        )
    }

    fun toJson(payload: MayaConnectOrderPayload): String = payloadAdapter.toJson(payload)

    suspend fun fetchCloudInvoices(
        settings: MayaConnectSettings,
    ): Result<List<MayaConnectDownloadedInvoice>> = withContext(Dispatchers.IO) {
        loadCloudInvoices(settings)
    }

    open suspend fun acknowledgeCloudInvoice(
        settings: MayaConnectSettings,
        documentId: String,
        sourcePoReference: String,
        accepted: Boolean,
        reason: String = "",
    ): MayaConnectResult = withContext(Dispatchers.IO) {
        AcknowledgeCloudInvoiceAction(settings, sourcePoReference, accepted, reason, this@MayaConnectClient, documentId)()
    }

    @Synchronized
    @Throws(IOException::class, JSONException::class, NoSuchAlgorithmException::class)
    internal fun cloudToken(settings: MayaConnectSettings, connectId: String): String {
        // require throws IllegalArgumentException before any secret is sent to a non-HTTPS base
        // URL.
        require(settings.baseUrl.startsWith("https://")) { "Cloud endpoint must use HTTPS" }
        // A SHA-256 hex digest of the secret is part of the cache identity. Changing the apiToken
        // therefore forces a new token, and the plain secret is never kept in a field.
        val credentialHash = MessageDigest.getInstance("SHA-256")
            .digest(settings.apiToken.toByteArray())
            .joinToString("") { "%02x".format(it) }
        val identity = "${settings.baseUrl}|$connectId|$credentialHash"
        // The token is reused only for the same identity and only while more than 30 s remain.
        // Example: with expiresIn 900, a token fetched at time t is reused until t+870 s and
        // refreshed after that.
        if (identity == cloudTokenIdentity && now() < cloudAccessTokenExpiry - 30_000) {
            cloudAccessToken?.let { return it }
        }
        // The cache is cleared before the request, so a failed refresh leaves no stale token to
        // reuse later.
        cloudAccessToken = null
        cloudTokenIdentity = null
        val body = JSONObject()
            .put("connectId", connectId)
            .put("clientSecret", settings.apiToken)
            .toString()
        val request = Request.Builder()
            .url("${settings.baseUrl}/api/v1/auth/token")
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // check throws IllegalStateException with the HTTP code. The response body is not
            // included in that message.
            check(response.isSuccessful) { "Cloud authentication HTTP ${response.code}" }
            val json = JSONObject(text)
            val token = json.getString("accessToken")
            cloudAccessToken = token
            cloudAccessTokenExpiry = now() +
                json.optLong("expiresIn", 900).coerceIn(0, 86_400) * 1_000
            cloudTokenIdentity = identity
            return token
        }
    }

    /** A party's public key from the relay's directory; the error text is cut to 160 characters. */
    internal fun partyPublicKeyPem(settings: MayaConnectSettings, token: String, connectId: String, role: String): String {
        val publicKeyRequest = Request.Builder()
            .url("${settings.baseUrl}/api/v1/parties/$connectId/public-key")
            .header("Authorization", "Bearer $token")
            .get()
            .build()
        return client.newCall(publicKeyRequest).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // The role label appears in the error text, so callers can tell which party's key
            // lookup failed.
            check(response.isSuccessful) { "$role key HTTP ${response.code}: ${text.take(160)}" }
            JSONObject(text).getString("publicKeyPem")
        }
    }

    internal fun sendCloudDocument(settings: MayaConnectSettings, payloadJson: String): MayaConnectResult = try {
        // The retailerConnectId, distributorMayaConnectId and localOrderId keys must be present. A
        // missing key throws JSONException, which the catch below turns into a Failure carrying
        // that message.
        val po = JSONObject(payloadJson)
        val actor = po.getString("retailerConnectId")
        val distributorId = po.getString("distributorMayaConnectId")
        // The token is requested as the retailer, and the document is addressed to the
        // distributor.
        val token = cloudToken(settings, actor)
        // The recipient key is fetched on every send.
        val publicKeyPem = partyPublicKeyPem(settings, token, distributorId, "Recipient")
        val facility = MayaConnectCrypto.encryptAndSign(payloadJson.toByteArray(), publicKeyPem)
        val envelope = JSONObject()
            .put("recipientConnectId", distributorId)
            .put("documentType", "PURCHASE_ORDER")
            .put("idempotencyKey", po.getString("localOrderId"))
            .put("protocolVersion", "1.0")
            .put("encryptedPayload", facility.encryptedPayload)
            .put("nonce", facility.nonce)
            .put("authTag", facility.authTag)
            .put("wrappedKey", facility.wrappedKey)
            .put("signature", facility.signature)
            .put("contentSha256", facility.contentSha256)
            .toString()
        val submit = Request.Builder()
            .url("${settings.baseUrl}/api/v1/documents")
            .header("Authorization", "Bearer $token")
            .post(envelope.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // Network and parse errors thrown by executeCloud are caught below, so this function
        // always returns a MayaConnectResult and never throws.
        executeCloud(submit, "PO Maya Connect Cloud queue mein submit ho gaya.")
    } catch (e: Exception) {
        MayaConnectResult.Failure(e.message ?: "Encrypted cloud PO send failed.")
    }

    @Throws(IOException::class, JSONException::class)
    internal fun executeCloud(request: Request, defaultMessage: String): MayaConnectResult =
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // Example: 503, 408 and 429 are returned as retryable failures, while 404 is not. Only
            // the first 160 characters of the body go into the message.
            if (!response.isSuccessful) {
                return MayaConnectResult.Failure(
                    "Cloud HTTP ${response.code}: ${text.take(160)}",
                    retryable = response.code >= 500 || response.code == 408 || response.code == 429,
                )
            }
            // A 2xx reply whose body is not JSON throws JSONException to the caller.
            val json = JSONObject(text)
            MayaConnectResult.Success(
                json.optString("referenceId", json.optString("pairingId", null)),
                json.optString("business_status", json.optString("status", "SUBMITTED")),
                json.optString("message", defaultMessage),
            )
        }

    internal fun execute(request: Request): MayaConnectResult = try {
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (response.isSuccessful) {
                // A blank or unparseable body still counts as a success, with status SUBMITTED and
                // a null reference and message.
                val parsed = body.takeIf { it.isNotBlank() }?.let { runCatching { responseAdapter.fromJson(it) }.getOrNull() }
                MayaConnectResult.Success(parsed?.referenceId, parsed?.status ?: "SUBMITTED", parsed?.message)
            } else {
                MayaConnectResult.Failure("ERP server HTTP ${response.code}: ${body.take(160)}", retryable = response.code >= 500 || response.code == 408 || response.code == 429)
            }
        }
    } catch (e: Exception) {
        // Connection errors become a Failure without setting retryable explicitly, unlike the HTTP
        // error branch above.
        MayaConnectResult.Failure(e.message ?: "ERP server se connection nahi ho saka.")
    }
}
