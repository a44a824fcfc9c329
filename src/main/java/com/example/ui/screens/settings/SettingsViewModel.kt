/*
 * Backs a settings screen by exposing lookup lists from SettingsRepository as StateFlows, writing
 * new entries in coroutines, and storing the Maya Connect configuration. The connection test and
 * auto-detect share two flows: testingConnection is true while a run is in progress, and
 * connectionTest holds a single status message. connectionTestShown resets that message to null.
 * autoDetectErp reuses saveMayaConnect to store the address it discovers.
 */
package com.example.ui.screens.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.MayaConnectClient
import com.example.data.MayaConnectMode
import com.example.data.MayaConnectResult
import com.example.data.MayaConnectSettings
import com.example.data.MayaConnectSettingsRepository
import com.example.data.SettingsRepository
import com.example.database.CategoryEntity
import com.example.database.ManufacturerEntity
import com.example.database.PaymentModeEntity
import com.example.database.TaxEntity
import com.example.database.UnitEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val settingsRepository: SettingsRepository,
    private val connectSettingsRepository: MayaConnectSettingsRepository,
    private val connectClient: MayaConnectClient
) : ViewModel() {
    /**
     * Null means there is no status message waiting; every writer replaces the previous message
     * instead of queuing it.
     */
    private val _connectionTest = MutableStateFlow<String?>(null)
    val connectionTest: StateFlow<String?> = _connectionTest.asStateFlow()
    private val _testingConnection = MutableStateFlow(false)
    val testingConnection: StateFlow<Boolean> = _testingConnection.asStateFlow()

    /**
     * Lazily starts collecting at the first subscriber and keeps collecting until viewModelScope
     * is cancelled. Subscribers see emptyList until the repository's first emission.
     */
    val categories = settingsRepository.categories.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val manufacturers = settingsRepository.manufacturers.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val taxes = settingsRepository.taxes.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val units = settingsRepository.units.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val paymentModes = settingsRepository.paymentModes.stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    /**
     * Passed through as the repository's own object, without stateIn.
     */
    val mayaConnectSettings = connectSettingsRepository.settings

    /**
     * Returns the launched Job so a caller can join or cancel it. Only name is set; other entity
     * fields take their constructor defaults.
     */
    fun saveCategory(name: String): Job {
        return viewModelScope.launch { settingsRepository.saveCategory(CategoryEntity(name = name)) }
    }

    fun saveManufacturer(name: String): Job {
        return viewModelScope.launch { settingsRepository.saveManufacturer(ManufacturerEntity(name = name)) }
    }

    fun saveTax(name: String, rate: Double): Job {
        return viewModelScope.launch { settingsRepository.saveTax(TaxEntity(name = name, rate = rate)) }
    }

    fun saveUnit(name: String, shortName: String): Job {
        return viewModelScope.launch { settingsRepository.saveUnit(UnitEntity(name = name, shortName = shortName)) }
    }

    fun savePaymentMode(name: String): Job {
        return viewModelScope.launch { settingsRepository.savePaymentMode(PaymentModeEntity(name = name)) }
    }

    /**
     * Writes directly on the caller's thread rather than in a coroutine. It then overwrites any
     * earlier status with the saved message.
     */
    fun saveMayaConnect(mode: MayaConnectMode, host: String, port: Int, token: String, cloudUrl: String, retailerConnectId: String) {
        connectSettingsRepository.save(MayaConnectSettings(mode, host, port, token, cloudUrl, retailerConnectId))
        _connectionTest.value = "Settings saved."
    }

    fun connectionTestShown() {
        _connectionTest.value = null
    }

    /**
     * Tests the settings passed in, which need not match the saved ones. A Success with a null
     * message falls back to the default text. A Failure's message is shown as is.
     */
    fun testMayaConnect(settings: MayaConnectSettings): Job {
        return viewModelScope.launch {
            _testingConnection.value = true
            _connectionTest.value = when (val result = connectClient.test(settings)) {
                is MayaConnectResult.Success -> result.message ?: "Maya ERP local server connected."
                is MayaConnectResult.Failure -> result.message
            }
            _testingConnection.value = false
        }
    }

    /**
     * Shows a scanning message while discovery runs. If a server is found, saveMayaConnect stores
     * it, and its saved message is replaced right away by the found message.
     */
    fun autoDetectErp(mode: MayaConnectMode, token: String, cloudUrl: String, retailerConnectId: String): Job {
        return viewModelScope.launch {
            _testingConnection.value = true
            _connectionTest.value = "Wi-Fi network scan ho raha hai..."
            val discovered = connectClient.discoverLocalErpServer()
            if (discovered != null) {
                // Discovered address is "host[:port]"; port falls back to 3000
                val parts = discovered.split(":")
                val host = parts[0]
                val port = parts.getOrNull(1)?.toIntOrNull() ?: 3000
                saveMayaConnect(mode, host, port, token, cloudUrl, retailerConnectId)
                _connectionTest.value = "✓ Maya ERP mil gaya: $discovered"
            } else {
                _connectionTest.value = "Wi-Fi par Maya ERP nahi mila. PC par ERP open rakhein."
            }
            // The progress flag is cleared after the final message is set, in both the found and
            // the not-found branch.
            _testingConnection.value = false
        }
    }
}
