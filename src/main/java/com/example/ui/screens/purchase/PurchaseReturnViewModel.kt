/*
 * Holds the state for recording purchase returns to suppliers and for listing past ones. Company,
 * return, supplier and product lists come from repositories as StateFlows that start on first
 * collection, while the form fields and the cart sit in private mutable flows that are exposed
 * read-only. A collector started in init rebuilds a preview whenever the supplier, invoice number
 * or cart changes. Cart additions are checked against a stock limit that the caller passes in, and
 * submitReturn saves the cart and then clears it. Results reach the UI through errorMessage and
 * successMessage, which clearMessages resets.
 */
package com.example.ui.screens.purchase

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CompanyRepository
import com.example.data.InventoryRepository
import com.example.data.MasterRepository
import com.example.data.PurchaseReturnItemInput
import com.example.data.ReturnPreview
import com.example.data.ReturnRepository
import com.example.database.BatchStockSummary
import com.example.database.CompanyEntity
import com.example.database.ProductEntity
import com.example.database.PurchaseReturnItemWithProduct
import com.example.database.PurchaseReturnWithSupplier
import com.example.database.SupplierEntity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PurchaseReturnViewModel(
    private val returnRepository: ReturnRepository,
    private val masterRepository: MasterRepository,
    private val inventoryRepository: InventoryRepository,
    private val companyRepository: CompanyRepository? = null
) : ViewModel() {

    /**
     * Without a CompanyRepository this emits only null.
     */
    val company: StateFlow<CompanyEntity?> = (companyRepository?.getCompany() ?: flowOf(null))
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    val returns: StateFlow<List<PurchaseReturnWithSupplier>> = returnRepository.getAllPurchaseReturns()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val suppliers: StateFlow<List<SupplierEntity>> = masterRepository.getActiveSuppliers()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val products: StateFlow<List<ProductEntity>> = masterRepository.getActiveProducts()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // Purchase return creation staged cart form
    private val _selectedSupplier = MutableStateFlow<SupplierEntity?>(null)
    val selectedSupplier: StateFlow<SupplierEntity?> = _selectedSupplier.asStateFlow()

    /**
     * Starts as "DEBIT_NOTE"; setReturnType stores any string without checking it.
     */
    private val _returnType = MutableStateFlow("DEBIT_NOTE")
    val returnType: StateFlow<String> = _returnType.asStateFlow()

    private val _originalInvoiceNumber = MutableStateFlow("")
    val originalInvoiceNumber: StateFlow<String> = _originalInvoiceNumber.asStateFlow()

    private val _remarks = MutableStateFlow("")
    val remarks: StateFlow<String> = _remarks.asStateFlow()

    private val _cartItems = MutableStateFlow<List<PurchaseReturnItemInput>>(emptyList())
    val cartItems: StateFlow<List<PurchaseReturnItemInput>> = _cartItems.asStateFlow()

    // Batches with stock for the selected product
    private val _availableBatches = MutableStateFlow<List<BatchStockSummary>>(emptyList())
    val availableBatches: StateFlow<List<BatchStockSummary>> = _availableBatches.asStateFlow()
    /**
     * Kept so that fetchBatchesForProduct can cancel the previous collector; otherwise two product
     * collectors would both write to _availableBatches.
     */
    private var batchesJob: Job? = null

    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    // ── Live return preview ──
    private val _preview = MutableStateFlow<ReturnPreview?>(null)
    val preview: StateFlow<ReturnPreview?> = _preview.asStateFlow()

    init {
        // Recompute the preview whenever supplier / invoice / cart changes. It is cleared first
        // and only filled again when a supplier, an invoice number and cart items are all present.
        viewModelScope.launch {
            combine(_selectedSupplier, _originalInvoiceNumber, _cartItems) { s, inv, items ->
                Triple(s, inv, items)
            }.collectLatest { (supplier, invoice, items) ->
                _preview.value = null
                if (supplier == null || invoice.isBlank() || items.isEmpty()) return@collectLatest
                try {
                    _preview.value = returnRepository.previewPurchaseReturn(supplier.id, invoice, items)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // The preview stays null after a failure, and the message may be null if the
                    // exception carries none.
                    _errorMessage.value = e.message
                }
            }
        }
    }

    fun selectSupplier(supplier: SupplierEntity?) {
        _selectedSupplier.value = supplier
    }

    fun setReturnType(type: String) {
        _returnType.value = type
    }

    fun setOriginalInvoiceNumber(invoiceNo: String) {
        _originalInvoiceNumber.value = invoiceNo
    }

    fun setRemarks(rem: String) {
        _remarks.value = rem
    }

    fun clearMessages() {
        _errorMessage.value = null
        _successMessage.value = null
    }

    fun fetchBatchesForProduct(productId: String) {
        batchesJob?.cancel()
        batchesJob = viewModelScope.launch {
            // Only batches with positive stock are offered. The collector keeps updating the list
            // as stock changes, until another product is selected or the view model is cleared.
            inventoryRepository.getBatchStockSummary(productId).collect { list ->
                _availableBatches.value = list.filter { it.currentStock > 0 }
            }
        }
    }

    fun addItemToCart(item: PurchaseReturnItemInput, maxAvailableStock: Int) {
        if (item.quantity <= 0) {
            _errorMessage.value = "Quantity must be greater than 0"
            return
        }
        // The limit applies to the quantity already in the cart for the same product and batch
        // plus the new one: with 3 in the cart, adding 4 against a maximum of 6 gives 7, which is
        // rejected and leaves the cart unchanged.
        val currentQtyInCart = _cartItems.value.find { it.productId == item.productId && it.batchId == item.batchId }?.quantity ?: 0
        val requestedTotal = currentQtyInCart + item.quantity
        if (requestedTotal > maxAvailableStock) {
            _errorMessage.value = "Cannot return $requestedTotal units! Only $maxAvailableStock units in batch stock."
            return
        }

        val exists = _cartItems.value.find { it.productId == item.productId && it.batchId == item.batchId }
        if (exists != null) {
            // A merged line keeps its own returnRate and gstPercent and ignores the incoming
            // item's rate and netAmount: rate 10, GST 12 and a total of 5 give taxable 50 and net
            // 56.
            _cartItems.value = _cartItems.value.map {
                if (it.productId == item.productId && it.batchId == item.batchId) {
                    // Line total is the taxable value plus GST on it
                    val taxable = requestedTotal * it.returnRate
                    it.copy(quantity = requestedTotal, netAmount = taxable + it.gstPercent / 100.0 * taxable)
                } else it
            }
        } else {
            // A new line is appended exactly as given, so its netAmount is whatever the caller
            // computed.
            _cartItems.value = _cartItems.value + item
        }
    }

    fun removeItemFromCart(index: Int) {
        // An out-of-range index is ignored without any error message.
        if (index in _cartItems.value.indices) {
            val updated = _cartItems.value.toMutableList()
            updated.removeAt(index)
            _cartItems.value = updated
        }
    }

    /**
     * Resets the cart, invoice number and remarks but keeps the selected supplier and return type,
     * and is also called after a successful save.
     */
    fun clearCart() {
        _cartItems.value = emptyList()
        _originalInvoiceNumber.value = ""
        _remarks.value = ""
    }

    /**
     * The supplier is read before the coroutine starts, while the invoice number, type, cart and
     * remarks are read when the save call runs. A blank invoice number is not rejected here.
     */
    fun submitReturn(onSuccess: (String) -> Unit) {
        val s = _selectedSupplier.value
        if (s == null) {
            _errorMessage.value = "Please select a supplier"
            return
        }
        if (_cartItems.value.isEmpty()) {
            _errorMessage.value = "Please add at least one item to return"
            return
        }

        viewModelScope.launch {
            // Set inside the coroutine and reset in finally, so it is true only while the save
            // runs.
            _isSubmitting.value = true
            try {
                val invoiceNo = returnRepository.savePurchaseReturn(
                    s.id,
                    System.currentTimeMillis(),
                    _originalInvoiceNumber.value,
                    _returnType.value,
                    _cartItems.value,
                    _remarks.value
                )
                clearCart()
                _successMessage.value = "Purchase Return $invoiceNo generated successfully!"
                // Runs only after a successful save, once the cart is already cleared, and
                // receives the invoice number returned by the repository.
                onSuccess(invoiceNo)
            } catch (e: Exception) {
                // Falls back to "Unknown error" when the exception has no localized message.
                _errorMessage.value = "Failed to save purchase return: ${e.localizedMessage ?: "Unknown error"}"
            } finally {
                _isSubmitting.value = false
            }
        }
    }

    fun deleteReturn(id: String, onSuccess: () -> Unit) {
        // Unlike submitReturn, this does not set isSubmitting while it runs.
        viewModelScope.launch {
            try {
                returnRepository.deletePurchaseReturn(id)
                _successMessage.value = "Return deleted and stock/supplier balance restored."
                // The callback runs only after the repository delete returns without throwing.
                onSuccess()
            } catch (e: Exception) {
                _errorMessage.value = "Failed to delete return: ${e.localizedMessage}"
            }
        }
    }

    /**
     * Suspends, so callers need a coroutine; it passes the repository result straight through
     * without touching this view model's state.
     */
    suspend fun getReturnItems(returnId: String): List<PurchaseReturnItemWithProduct> {
        return returnRepository.getPurchaseReturnItems(returnId)
    }
}
