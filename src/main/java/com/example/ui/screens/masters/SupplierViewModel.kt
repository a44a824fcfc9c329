/*
 * Backs the supplier master screen: a debounced search query selects which repository flow feeds
 * the supplier list, and create, update and archive calls are passed on to MasterRepository.
 * Saving, updating or resending for a supplier also sends a Maya Connect pairing request, and its
 * outcome is held in pairingMessage until clearPairingMessage resets it. ERP host and port are
 * written to the settings repository from typed input, local discovery, or hosts the client
 * reports through onDiscoveredHost callbacks.
 */
package com.example.ui.screens.masters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CompanyRepository
import com.example.data.DistributorProfileDto
import com.example.data.MasterRepository
import com.example.data.MayaConnectClient
import com.example.data.MayaConnectMode
import com.example.data.MayaConnectPairingPayload
import com.example.data.MayaConnectResult
import com.example.data.MayaConnectSettings
import com.example.data.MayaConnectSettingsRepository
import com.example.database.SupplierEntity
import com.example.utils.MayaConnectId
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SupplierViewModel(
    internal val masterRepository: MasterRepository,
    private val companyRepository: CompanyRepository,
    private val connectSettingsRepository: MayaConnectSettingsRepository,
    private val connectClient: MayaConnectClient,
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Null means there is nothing to show; only requestPairingIfNeeded sets a text.
     */
    private val _pairingMessage = MutableStateFlow<String?>(null)
    val pairingMessage: StateFlow<String?> = _pairingMessage.asStateFlow()

    /**
     * A new query is used only after 300 ms without further changes, and flatMapLatest cancels the
     * previous repository flow, so only the newest query's results arrive. A blank or
     * whitespace-only query lists active suppliers. Lazily starts collecting on the first
     * subscriber and keeps collecting until viewModelScope ends; emptyList is the value before
     * that.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val suppliers: StateFlow<List<SupplierEntity>> = _searchQuery
        .debounce(300)
        .flatMapLatest { query ->
            if (query.isBlank()) {
                masterRepository.getActiveSuppliers()
            } else {
                masterRepository.searchSuppliers(query)
            }
        }
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val connectSettings: StateFlow<MayaConnectSettings> = connectSettingsRepository.settings

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun saveSupplier(supplier: SupplierEntity) {
        // The supplier is written before pairing starts, so it stays saved even when pairing fails
        // or is skipped for an invalid connect id.
        viewModelScope.launch {
            masterRepository.saveSupplier(supplier)
            requestPairingIfNeeded(supplier, requireApproval = true)
        }
    }

    fun archiveSupplier(supplier: SupplierEntity) {
        viewModelScope.launch {
            masterRepository.archiveSupplier(supplier)
        }
    }

    fun updateSupplier(supplier: SupplierEntity) {
        viewModelScope.launch {
            masterRepository.updateSupplier(supplier)
            requestPairingIfNeeded(supplier, requireApproval = true)
        }
    }

    fun reSendPairingRequest(supplier: SupplierEntity) {
        viewModelScope.launch {
            requestPairingIfNeeded(supplier, requireApproval = true)
        }
    }

    fun clearPairingMessage() {
        _pairingMessage.value = null
    }

    fun updateErpHost(host: String) {
        val normalized = host.trim().removePrefix("http://").removePrefix("https://")
        val parts = normalized.split(":")
        val ip = parts[0].trim()
        // A missing or non-numeric port falls back to 3000, and any text after a second colon is
        // ignored.
        val port = parts.getOrNull(1)?.toIntOrNull() ?: 3000
        connectSettingsRepository.updateHost(ip, port)
    }

    suspend fun autoDetectErp(): Result<String> {
        // A null result means no server was found; otherwise the result is split like typed input,
        // but without trimming or removing a scheme.
        val result = connectClient.discoverLocalErpServer()
        if (result != null) {
            val parts = result.split(":")
            val ip = parts[0]
            val port = parts.getOrNull(1)?.toIntOrNull() ?: 3000
            connectSettingsRepository.updateHost(ip, port)
            return Result.success("✓ Maya ERP mil gaya: $result")
        }
        return Result.failure(Exception("Wi-Fi par Maya ERP nahi mila. PC par ERP open rakhein."))
    }

    suspend fun fetchDistributorProfile(connectId: String): Result<DistributorProfileDto> {
        // Uses the settings as they are at call time; a host found during the call is stored
        // through onDiscoveredHost for later calls.
        val settings = connectSettingsRepository.settings.value
        return connectClient.fetchDistributorProfile(
            settings = settings,
            distributorMayaConnectId = MayaConnectId.normalize(connectId),
            onDiscoveredHost = { host, port ->
                connectSettingsRepository.updateHost(host, port)
            },
        )
    }

    private suspend fun requestPairingIfNeeded(supplier: SupplierEntity, requireApproval: Boolean) {
        if (!MayaConnectId.isValid(supplier.mayaConnectId)) return
        val settings = connectSettingsRepository.settings.value
        val company = companyRepository.getCompany().first()
        // Blank or missing company fields fall back to defaults, so the payload never carries null
        // details.
        val retailerName = company?.businessName?.takeIf { it.isNotBlank() } ?: "PharmaManager Store"
        val retailerMobile = company?.mobile?.takeIf { it.isNotBlank() } ?: ""
        val retailerGstin = company?.gstin?.takeIf { it.isNotBlank() } ?: ""
        val retailerDeviceId = company?.id ?: "LOCAL-RETAILER"
        // Cloud mode keeps its assigned id; otherwise one is derived from the company id
        val retailerConnectId = if (settings.mode == MayaConnectMode.CLOUD && settings.retailerConnectId.isNotBlank()) {
            settings.retailerConnectId
        } else {
            "MRT-${retailerDeviceId.replace("-", "").uppercase().take(16)}"
        }
        // The repository is written only when the id changed. The request below still uses the
        // earlier settings copy, but the current id reaches the server through the payload.
        if (settings.retailerConnectId != retailerConnectId) {
            connectSettingsRepository.save(settings.copy(retailerConnectId = retailerConnectId))
        }
        val payload = MayaConnectPairingPayload(
            distributorMayaConnectId = supplier.mayaConnectId,
            retailerConnectId = retailerConnectId,
            retailerName = retailerName,
            retailerMobile = retailerMobile,
            retailerGstin = retailerGstin,
            requireApproval = requireApproval,
        )
        val result = connectClient.requestPairing(
            settings = settings,
            payload = payload,
            onDiscoveredHost = { host, port ->
                connectSettingsRepository.updateHost(host, port)
            },
        )
        // A failure still reports the supplier as saved, because the repository write has already
        // finished, and it appends the client's message.
        _pairingMessage.value = when (result) {
            is MayaConnectResult.Success -> "✓ Supplier save ho gaya! Maya ERP ko connect karne ki request bhej di gayi hai."
            is MayaConnectResult.Failure -> "Supplier saved. (Note: ${result.message})"
        }
    }
}
