/*
 * Looks for a local ERP on one host by calling a health endpoint on four fixed ports in order. It
 * returns "host:port" for the first port that answers successfully with a matching body, or null
 * if none does.
 */
package com.example.data

import okhttp3.OkHttpClient
import okhttp3.Request

internal class LocalErpHealthProbe(
    private val host: String,
    private val probeClient: OkHttpClient,
) {
    suspend operator fun invoke(): String? {
        for (port in listOf(3000, 3001, 8080, 5173)) {
            try {
                val req = Request.Builder()
                    .url("http://$host:$port/api/v1/maya-connect/v1/health")
                    .build()
                // Connection errors on a port are swallowed by the catch so the next port is
                // tried; timeouts are whatever probeClient is configured with.
                val resp = probeClient.newCall(req).execute()
                val ok = resp.isSuccessful
                val body = resp.body?.string().orEmpty()
                resp.close()
                // These are plain substring checks, so any successful body containing "status" is
                // accepted.
                if (ok && (body.contains("Maya Connect") || body.contains("SUBMITTED") || body.contains("status"))) {
                    return "$host:$port"
                }
            } catch (_: Exception) {}
        }
        return null
    }
}
