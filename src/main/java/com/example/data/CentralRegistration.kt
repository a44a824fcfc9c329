package com.example.data

import android.content.Context
import android.os.Build
import android.util.Log
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Best-effort background registration of this installation with the central server.
 *
 * Payload: store + owner + phone + state + city + app/Android
 * version + device model + a stable, anonymous device id (random UUID).
 *
 * Behaviour:
 *  - No-op until a company record exists.
 *  - Sends a full `install` POST only when the registered details change;
 *    otherwise a cheap heartbeat `ping`. Failures are logged and swallowed —
 *    the next start retries.
 */
object CentralRegistration {

    private const val BASE_URL = "https://central.registry.example"

    private const val PREFS = "central_registration"
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_SENT_FINGERPRINT = "sent_fingerprint"
    private const val TAG = "CentralRegistration"

    /**
     * SupervisorJob keeps one failed sync from cancelling the scope, so later calls can still
     * launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Serializes sync() calls so parallel starts can't race: the
    // fingerprint is only marked as sent while holding the lock.
    private val lock = Mutex()
    /**
     * Built on the first post, so a no-op sync never creates the client.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }
    private val JSON = "application/json; charset=utf-8".toMediaType()

    fun sync(context: Context, companyRepository: CompanyRepository) {
        val app = context.applicationContext
        scope.launch {
            lock.withLock {
            try {
                // Leaving here returns early from inside withLock, which still releases the lock;
                // without a company nothing is sent and no fingerprint is stored.
                val company = companyRepository.getCompany().first() ?: return@launch

                val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                // Created once and then reused from prefs, e.g. "AND-" plus 16 uppercase hex
                // characters, 20 characters in all.
                val deviceId = prefs.getString(KEY_DEVICE_ID, null)
                    ?: ("AND-" + UUID.randomUUID().toString().replace("-", "").take(16).uppercase(Locale.ROOT))
                        .also { prefs.edit().putString(KEY_DEVICE_ID, it).apply() }

                val version = appVersion(app)
                val payload = JSONObject()
                    .put("deviceId", deviceId)
                    .put("storeName", company.businessName)
                    .put("ownerName", company.ownerName)
                    .put("phone", company.mobile)
                    .put("state", company.state)
                    .put("city", company.address)
                    .put("appVersion", version)
                    .put("androidVersion", Build.VERSION.RELEASE ?: "")
                    .put("deviceModel", "${Build.MANUFACTURER} ${Build.MODEL}".trim())

                // Fingerprint the registered details; if unchanged, just heartbeat.
                val fingerprint = payload.toString().hashCode().toString()
                // The hash covers the whole payload text, so a change in app version, Android
                // version or device model also triggers a full install.
                val unchanged = prefs.getString(KEY_SENT_FINGERPRINT, null) == fingerprint

                if (unchanged) {
                    val ping = JSONObject().put("deviceId", deviceId).put("appVersion", version)
                    // The ping result is ignored and changes no stored state.
                    post("/api/v1/pharmamanager/ping", ping)
                } else {
                    val ok = post("/api/v1/pharmamanager/install", payload)
                    if (ok) {
                        // Stored only after a successful install, so a failed install is sent
                        // again on the next start.
                        prefs.edit().putString(KEY_SENT_FINGERPRINT, fingerprint).apply()
                        Log.i(TAG, "Installation registered with central server")
                    }
                }
            } catch (e: Exception) {
                // Network and I/O errors thrown by the blocking call in post end up here.
                Log.w(TAG, "Central registration not sent (will retry on next start): ${e.message}")
            }
            }
        }
    }

    private fun post(path: String, body: JSONObject): Boolean {
        val request = Request.Builder()
            .url(BASE_URL + path)
            .post(body.toString().toRequestBody(JSON))
            .build()
        // execute blocks the thread, which is acceptable only because callers run on
        // Dispatchers.IO.
        client.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) Log.w(TAG, "$path returned HTTP ${resp.code}")
            return resp.isSuccessful
        }
    }

    /**
     * A missing versionName or a lookup failure gives "unknown", which still goes into the
     * fingerprint.
     */
    private fun appVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "unknown"
    } catch (e: Exception) {
        "unknown"
    }
}
