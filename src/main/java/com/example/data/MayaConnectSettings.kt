/*
 * Holds connection settings for either local-network or cloud mode, with a default for each field.
 * isConfigured checks only the fields the active mode needs, and baseUrl builds the address to
 * call from them.
 */
package com.example.data

data class MayaConnectSettings(
    val mode: MayaConnectMode = MayaConnectMode.LOCAL_NETWORK,
    val host: String = "",
    val port: Int = 3000,
    val apiToken: String = "",
    val cloudUrl: String = "https://cloud.vendor.example",
    val retailerConnectId: String = ""
) {
    fun isConfigured(): Boolean = when (mode) {
            // Local mode checks only the port range, because baseUrl substitutes a default host
            // when host is blank.
            MayaConnectMode.LOCAL_NETWORK -> port in 1..65535
            MayaConnectMode.CLOUD -> cloudUrl.trim().startsWith("https://") &&
                com.example.utils.MayaConnectId.isValid(retailerConnectId)
        }

    val baseUrl: String
        get() {
            if (mode == MayaConnectMode.CLOUD) return cloudUrl.trim()
            // Prefixes are stripped so that the split below sees only host and port.
            val normalizedHost = host.trim()
                .removePrefix("http://")
                .removePrefix("https://")
            val parts = normalizedHost.split(":")
            val hostOnly = parts.getOrNull(0)?.trim().takeUnless { it.isNullOrBlank() } ?: "10.0.2.2"
            val portFromHost = parts.getOrNull(1)?.toIntOrNull() ?: port
            // The scheme is read from the untrimmed-prefix value, since normalizedHost has already
            // lost it.
            val scheme = if (host.trim().startsWith("https://")) "https" else "http"
            return "$scheme://$hostOnly:${portFromHost.takeIf { it in 1..65535 } ?: 3000}"
        }
}
