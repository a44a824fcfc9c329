/*
 * Holds the state of a purchase-invoice entry screen and routes its actions to the purchase and
 * master repositories. Invoices, suppliers and products come from repository flows, and the items
 * of the invoice being built live in a local StateFlow. loadInvoiceForEdit fills that list and
 * editingInvoice, while addItem, updateItem and removeItem change the list in memory. postInvoice
 * sends the list to the repository, and deleteInvoice resets both states. Add and update also
 * write the item's rates back to the product straight away, without waiting for the invoice to be
 * posted.
 */
package com.example.ui.screens.purchase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.MasterRepository
import com.example.data.PurchaseItemState
import com.example.data.PurchaseRepository
import com.example.database.ProductEntity
import com.example.database.PurchaseInvoiceEntity
import com.example.database.SupplierEntity
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PurchaseViewModel(
    private val purchaseRepository: PurchaseRepository,
    private val masterRepository: MasterRepository
) : ViewModel() {

    /**
     * With SharingStarted.Lazily the repository flow starts on the first collector and then runs
     * until viewModelScope ends, and readers see an empty list before the first emission.
     */
    val invoices = purchaseRepository.getAllInvoices()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val suppliers = masterRepository.getActiveSuppliers()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val products = masterRepository.getActiveProducts()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // Items of the invoice currently being entered or edited
    private val _currentInvoiceItems = MutableStateFlow<List<PurchaseItemState>>(emptyList())
    val currentInvoiceItems: StateFlow<List<PurchaseItemState>> = _currentInvoiceItems.asStateFlow()

    // Edit mode invoice for updates
    private val _editingInvoice = MutableStateFlow<PurchaseInvoiceEntity?>(null)
    val editingInvoice: StateFlow<PurchaseInvoiceEntity?> = _editingInvoice.asStateFlow()

    fun loadInvoiceForEdit(invoiceId: String) {
        viewModelScope.launch {
            val invoice = purchaseRepository.getInvoice(invoiceId)
            // When no invoice is found, nothing changes, so any earlier items and editing invoice
            // stay as they were.
            if (invoice != null) {
                _editingInvoice.value = invoice
                val rawItems = purchaseRepository.getInvoiceItems(invoiceId)
                
                // Resolve product names for UI
                val loadedStates = rawItems.map { item ->
                    val product = masterRepository.getProductById(item.productId)
                    PurchaseItemState(
                        productId = item.productId,
                        productName = product?.name ?: products.value.find { it.id == item.productId }?.name ?: "Product",
                        batchNumber = item.batchNumber,
                        expiryDate = item.expiryDate,
                        quantity = item.quantity,
                        freeQuantity = item.freeQuantity,
                        purchaseRate = item.purchaseRate,
                        mrp = item.mrp,
                        salesRate = item.salesRate,
                        discountPercent = item.discountPercent,
                        gstPercent = item.gstPercent
                    )
                }
                _currentInvoiceItems.value = loadedStates
            }
        }
    }

    fun addItem(item: PurchaseItemState) {
        // A new list is built and assigned rather than mutated in place, because a StateFlow only
        // emits when the assigned value differs from the current one.
        val current = _currentInvoiceItems.value.toMutableList()
        current.add(item)
        _currentInvoiceItems.value = current

        // Persist purchase rate / MRP / sales rate changes directly to the product
        viewModelScope.launch {
            // The item is already in the list before this write runs, so the list shows it whether
            // or not the rate update succeeds.
            masterRepository.updateProductRates(item.productId, item.purchaseRate, item.mrp, item.salesRate)
        }
    }

    fun removeItem(item: PurchaseItemState) {
        val current = _currentInvoiceItems.value.toMutableList()
        // Only the first element equal to item is removed, and when none matches the list keeps
        // equal content, so no new value is emitted.
        current.remove(item)
        _currentInvoiceItems.value = current
    }

    fun updateItem(oldItem: PurchaseItemState, newItem: PurchaseItemState) {
        val current = _currentInvoiceItems.value.toMutableList()
        val index = current.indexOf(oldItem)
        if (index != -1) {
            current[index] = newItem
            _currentInvoiceItems.value = current
        } else {
            current.add(newItem)
            _currentInvoiceItems.value = current
        }

        viewModelScope.launch {
            // Rates are written for newItem in both branches, so editing an item also changes the
            // stored product rates.
            masterRepository.updateProductRates(newItem.productId, newItem.purchaseRate, newItem.mrp, newItem.salesRate)
        }
    }

    fun postInvoice(
        supplierId: String,
        invoiceNumber: String,
        invoiceDate: Long,
        purchaseType: String,
        billDiscount: Double,
        onSuccess: () -> Unit,
        existingInvoiceId: String? = null,
        onError: (String) -> Unit = {}
    ) {
        viewModelScope.launch {
            try {
                // The items are read when the coroutine runs, not when postInvoice is called, so
                // changes made in between are included.
                purchaseRepository.postPurchaseInvoice(
                    supplierId = supplierId,
                    invoiceNumber = invoiceNumber,
                    invoiceDate = invoiceDate,
                    purchaseType = purchaseType,
                    items = _currentInvoiceItems.value,
                    billDiscount = billDiscount,
                    existingInvoiceId = existingInvoiceId
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled scope ends the coroutine instead of
                // being reported through onError.
                throw e
            } catch (e: Exception) {
                onError(e.message ?: "Purchase invoice could not be saved")
                return@launch
            }
            // Items are cleared only after postPurchaseInvoice returns. If it throws, the items
            // stay, onError gets its message and onSuccess is not called. editingInvoice is left
            // as it was.
            _currentInvoiceItems.value = emptyList()
            onSuccess()
        }
    }

    fun addNewSupplier(supplier: SupplierEntity, onSaved: (SupplierEntity) -> Unit = {}) {
        viewModelScope.launch {
            masterRepository.saveSupplier(supplier)
            // onSaved gets the same object that was passed in, and only after saveSupplier
            // returns, so an exception skips the callback.
            onSaved(supplier)
        }
    }

    fun saveProduct(product: ProductEntity, onSaved: (ProductEntity) -> Unit = {}) {
        viewModelScope.launch {
            masterRepository.saveProduct(product)
            onSaved(product)
        }
    }

    fun deleteInvoice(invoiceId: String, onError: (String) -> Unit = {}, onSuccess: () -> Unit) {
        viewModelScope.launch {
            try {
                purchaseRepository.deletePurchaseInvoice(invoiceId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onError(e.message ?: "Purchase invoice could not be deleted")
                return@launch
            }
            // Unlike postInvoice, a successful delete also clears editingInvoice, leaving the
            // screen with no invoice in edit mode.
            _currentInvoiceItems.value = emptyList()
            _editingInvoice.value = null
            onSuccess()
        }
    }
}
