/*
 * Backs a shortage screen by turning repository flows into StateFlows that start on first
 * subscriber with empty or null defaults, and by holding the screen's own state: tab, search text,
 * supplier filter, product selection, quantity overrides and messages. Changing the tab or
 * supplier filter clears the selection. Demand writes run in viewModelScope coroutines and report
 * back through errorMessage or successMessage, which keep their value until clearMessages is
 * called. The WhatsApp builders combine the company name with each item's effective order quantity
 * and return a (mobile, message) pair.
 */
package com.example.ui.screens.inventory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CompanyRepository
import com.example.data.MasterRepository
import com.example.data.ShortageRepository
import com.example.database.AutoShortageItem
import com.example.database.CompanyEntity
import com.example.database.CustomerDemandEntity
import com.example.database.SupplierEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ShortageViewModel(
    private val shortageRepository: ShortageRepository,
    private val masterRepository: MasterRepository,
    companyRepository: CompanyRepository? = null
) : ViewModel() {

    /**
     * With no company repository this stays a single null, so the store-name lookups below fall
     * back to the default name.
     */
    private val companyFlow = companyRepository?.getCompany() ?: flowOf(null)
    val company: StateFlow<CompanyEntity?> = companyFlow
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /**
     * Lazily starts collecting at the first subscriber and keeps collecting until the scope is
     * cancelled; until the first emission, collectors see an empty list.
     */
    val autoShortageItems: StateFlow<List<AutoShortageItem>> = shortageRepository.autoShortageItems
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val customerDemands: StateFlow<List<CustomerDemandEntity>> = shortageRepository.allCustomerDemands
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val suppliers: StateFlow<List<SupplierEntity>> = masterRepository.getActiveSuppliers()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    private val _selectedTab = MutableStateFlow(0)
    val selectedTab: StateFlow<Int> = _selectedTab.asStateFlow()

    // Search filters
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _selectedSupplierFilterId = MutableStateFlow<String?>(null)
    val selectedSupplierFilterId: StateFlow<String?> = _selectedSupplierFilterId.asStateFlow()

    // Selection state for PO compilation
    private val _selectedProductIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedProductIds: StateFlow<Set<String>> = _selectedProductIds.asStateFlow()

    // Suggested quantities adjustments (can be edited by user before ordering)
    private val _customQuantities = MutableStateFlow<Map<String, Int>>(emptyMap())
    val customQuantities: StateFlow<Map<String, Int>> = _customQuantities.asStateFlow()

    // Messages
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    fun setTab(index: Int) {
        _selectedTab.value = index
        // Dropping the selection stops product ids picked on one tab from carrying over to another
        // tab.
        clearSelection()
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun setSupplierFilter(supplierId: String?) {
        _selectedSupplierFilterId.value = supplierId
        clearSelection()
    }

    fun toggleProductSelection(productId: String) {
        val current = _selectedProductIds.value
        // Toggles membership; for example, {A} toggled with A gives {}, and toggled with B gives
        // {A, B}.
        _selectedProductIds.value = if (current.contains(productId)) {
            current - productId
        } else {
            current + productId
        }
    }

    fun selectAll(productIds: List<String>) {
        // Replaces the whole selection rather than adding to it; duplicate ids collapse into one
        // entry.
        _selectedProductIds.value = productIds.toSet()
    }

    fun clearSelection() {
        _selectedProductIds.value = emptySet()
    }

    fun clearMessages() {
        _errorMessage.value = null
        _successMessage.value = null
    }

    // Adjusting quantity manually
    fun getOrderQuantity(item: AutoShortageItem): Int {
        // If suggestedOrderQty is 5 and no override exists, this gives 5; after one increment the
        // map holds 6, so it gives 6.
        return _customQuantities.value[item.productId] ?: item.suggestedOrderQty
    }

    fun incrementOrderQuantity(item: AutoShortageItem) {
        val current = getOrderQuantity(item)
        // There is no upper bound, and the first increment writes an override even if none existed
        // before.
        _customQuantities.value = _customQuantities.value + (item.productId to (current + 1))
    }

    fun decrementOrderQuantity(item: AutoShortageItem) {
        val current = getOrderQuantity(item)
        // Quantity never drops below 1 here, so at 1 the call does nothing, and a suggestion of 0
        // or less can't be decremented.
        if (current > 1) {
            _customQuantities.value = _customQuantities.value + (item.productId to (current - 1))
        }
    }

    fun setOrderQuantity(item: AutoShortageItem, qty: Int) {
        // Zero or negative input is ignored silently, with no error message set.
        if (qty > 0) {
            _customQuantities.value = _customQuantities.value + (item.productId to qty)
        }
    }

    // Add Customer Demand Shortage entry
    fun addCustomerDemand(
        itemName: String,
        quantity: Int,
        customerName: String,
        mobile: String,
        doctorName: String,
        priority: String,
        remarks: String,
        onSuccess: () -> Unit
    ) {
        // Validation runs synchronously before any coroutine starts; a failure returns without
        // calling onSuccess. Only itemName and quantity are checked, so the other fields may be
        // blank.
        if (itemName.isBlank()) {
            _errorMessage.value = "Item name is required"
            return
        }
        if (quantity <= 0) {
            _errorMessage.value = "Quantity must be greater than 0"
            return
        }

        viewModelScope.launch {
            try {
                // New demands always start with status PENDING; text fields are trimmed, but
                // priority is stored as given.
                val demand = CustomerDemandEntity(
                    itemName = itemName.trim(),
                    quantity = quantity,
                    customerName = customerName.trim(),
                    customerMobile = mobile.trim(),
                    doctorName = doctorName.trim(),
                    priority = priority,
                    status = "PENDING",
                    remarks = remarks.trim()
                )
                shortageRepository.addCustomerDemand(demand)
                _successMessage.value = "Demand for '$itemName' saved to Shortage Book!"
                // Called only after the repository call returns; if it throws, only errorMessage
                // is set and onSuccess is skipped.
                onSuccess()
            } catch (e: Exception) {
                _errorMessage.value = "Failed to save demand: ${e.localizedMessage}"
            }
        }
    }

    // Update Demand Status
    fun updateDemandStatus(id: String, status: String) {
        viewModelScope.launch {
            try {
                // The status string is passed through unchecked.
                shortageRepository.updateDemandStatus(id, status)
                _successMessage.value = "Status updated to $status"
            } catch (e: Exception) {
                _errorMessage.value = "Failed to update status: ${e.localizedMessage}"
            }
        }
    }

    // Delete Customer Demand
    fun deleteCustomerDemand(id: String) {
        viewModelScope.launch {
            try {
                shortageRepository.deleteCustomerDemand(id)
                _successMessage.value = "Demand entry deleted"
            } catch (e: Exception) {
                _errorMessage.value = "Failed to delete demand: ${e.localizedMessage}"
            }
        }
    }

    // Generate WhatsApp order details for a supplier
    fun generateWhatsAppSupplierOrder(
        items: List<AutoShortageItem>,
        targetSupplier: SupplierEntity?
    ): Pair<String, String> {
        // Uses tradeName when it is non-blank, otherwise businessName. For example, a blank
        // tradeName with businessName "ABC" gives "ABC"; a null tradeName, or a blank one with a
        // null businessName, gives the default.
        val storeName = company.value?.tradeName?.let { if (it.isBlank()) company.value?.businessName else it } ?: "Corner Pharmacy"
        // Each item is paired with its effective quantity, override first and suggestion second.
        val orderedItems = items.map { item ->
            Pair(item, getOrderQuantity(item))
        }
        // With no target supplier, the name comes from the first item and is null for an empty
        // list.
        val supplierName = targetSupplier?.name ?: items.firstOrNull()?.supplierName
        val message = shortageRepository.formatSupplierWhatsAppOrder(
            companyName = storeName,
            supplierName = supplierName,
            items = orderedItems
        )
        // The mobile follows the same fallback and ends as an empty string when neither source has
        // one.
        val mobile = targetSupplier?.mobile ?: items.firstOrNull()?.supplierMobile ?: ""
        return Pair(mobile, message)
    }

    // Generate WhatsApp message to customer when medicine arrives
    fun generateCustomerArrivalMessage(demand: CustomerDemandEntity): Pair<String, String> {
        val storeName = company.value?.tradeName?.let { if (it.isBlank()) company.value?.businessName else it } ?: "Corner Pharmacy"
        val message = shortageRepository.formatCustomerArrivalWhatsAppMessage(
            companyName = storeName,
            demand = demand
        )
        // The customer mobile is returned as stored, with no formatting.
        return Pair(demand.customerMobile, message)
    }
}
