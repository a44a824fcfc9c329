/*
 * Keeps connection settings in private shared preferences and publishes the current values as a
 * StateFlow. load runs once at construction to seed the flow. save writes every field, storing the
 * API token only in encrypted form, and then pushes the same trimmed values into the flow.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import com.example.utils.DeviceSecretStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class MayaConnectSettingsRepository(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("maya_connect_settings", Context.MODE_PRIVATE)
    /**
     * prefs is declared above this line, so it is already set when load() runs here.
     */
    private val _settings = MutableStateFlow(load())
    val settings: StateFlow<MayaConnectSettings> = _settings

    fun save(value: MayaConnectSettings) {
        prefs.edit()
            .putString("mode", value.mode.name)
            .putString("host", value.host.trim())
            .putInt("port", value.port)
            .putString("encrypted_api_token", DeviceSecretStore.encrypt(value.apiToken.trim()))
            .remove("api_token")
            .putString("cloud_url", value.cloudUrl.trim())
            .putString("retailer_connect_id", value.retailerConnectId.trim().uppercase())
            .apply()
        // The flow gets the same trimmed, upper-cased values that were written, so readers see
        // what a reload would give, but with the token in plain text.
        _settings.value = value.copy(
            host = value.host.trim(),
            apiToken = value.apiToken.trim(),
            cloudUrl = value.cloudUrl.trim(),
            retailerConnectId = value.retailerConnectId.trim().uppercase()
        )
    }

    /**
     * Other fields are kept, and the port resets to 3000 unless one is passed.
     */
    fun updateHost(host: String, port: Int = 3000) {
        save(_settings.value.copy(host = host.trim(), port = port))
    }

    private fun loadSecret(): String {
        val encrypted = prefs.getString("encrypted_api_token", "").orEmpty()
        if (encrypted.isNotBlank()) {
            // If decryption throws, the token reads as empty rather than failing the load.
            return runCatching { DeviceSecretStore.decrypt(encrypted) }.getOrDefault("")
        }
        // Migrate a plain-text token left from an older layout into encrypted storage
        val legacy = prefs.getString("api_token", "").orEmpty()
        if (legacy.isNotBlank()) {
            val migrated = DeviceSecretStore.encrypt(legacy)
            // commit() writes synchronously, and check throws if the write fails, so the plain
            // copy is never silently kept.
            check(prefs.edit()
                .putString("encrypted_api_token", migrated)
                .remove("api_token")
                .commit())
        }
        // The plain value is returned even after migration, and it is empty when neither key
        // exists.
        return legacy
    }

    private fun load(): MayaConnectSettings {
        val savedPort = prefs.getInt("port", 3000)
        return MayaConnectSettings(
            mode = runCatching {
                MayaConnectMode.valueOf(
                    prefs.getString("mode", null)
                        ?: "LOCAL_NETWORK"
                )
            }.getOrDefault(MayaConnectMode.LOCAL_NETWORK),
            host = prefs.getString("host", "") ?: "",
            port = when (savedPort) {
                // A saved 8080 is read back as 3000, and any other value is kept as is.
                8080 -> 3000
                else -> savedPort
            },
            apiToken = loadSecret(),
            cloudUrl = prefs.getString("cloud_url", "https://cloud.vendor.example")
                ?: "https://cloud.vendor.example",
            retailerConnectId = prefs.getString("retailer_connect_id", "") ?: ""
        )
    }
}
