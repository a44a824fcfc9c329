/*
 * Holds the state of a sales-return screen: saved returns, active customers and products, and a
 * return being composed from a customer, return type, original invoice number, remarks and a cart
 * of items. Each input lives in a private MutableStateFlow and is exposed read-only. A combined
 * collector reruns a repository preview whenever the customer, invoice number or cart changes.
 * Actions check their input, report through the error and success flows, and call the return
 * repository to save or delete; a successful save resets the cart. Repository flows become
 * StateFlows that start collecting, lazily, on their first subscriber.
 */
package com.example.ui.screens.sales

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.CompanyRepository
import com.example.data.InventoryRepository
import com.example.data.MasterRepository
import com.example.data.ReturnPreview
import com.example.data.ReturnRepository
import com.example.data.SalesReturnItemInput
import com.example.database.BatchStockSummary
import com.example.database.CompanyEntity
import com.example.database.CustomerEntity
import com.example.database.ProductEntity
import com.example.database.SalesReturnItemWithProduct
import com.example.database.SalesReturnWithCustomer

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SalesReturnViewModel(
    private val returnRepository: ReturnRepository,
    private val masterRepository: MasterRepository,
    private val inventoryRepository: InventoryRepository,
    private val companyRepository: CompanyRepository? = null
) : ViewModel() {

    /**
     * With no company repository, a one-value flow of null is used, so subscribers always get a
     * StateFlow and simply see null.
     */
    val company: StateFlow<CompanyEntity?> = companyRepository?.getCompany()?.stateIn(viewModelScope, SharingStarted.Lazily, null)
        ?: flowOf(null).stateIn(viewModelScope, SharingStarted.Lazily, null)

    // 1. Sales Returns Listing
    val returns: StateFlow<List<SalesReturnWithCustomer>> = returnRepository.getAllSalesReturns()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // 2. Active Masters
    val customers: StateFlow<List<CustomerEntity>> = masterRepository.getActiveCustomers()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * With Lazily, each of these StateFlows holds its initial value (empty list or null) until the
     * first collector subscribes, and then keeps collecting until viewModelScope is cancelled.
     */
    val products: StateFlow<List<ProductEntity>> = masterRepository.getActiveProducts()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    // 3. Return Composition Form State
    private val _selectedCustomer = MutableStateFlow<CustomerEntity?>(null)
    val selectedCustomer: StateFlow<CustomerEntity?> = _selectedCustomer.asStateFlow()

    /**
     * Held as a plain string. Only selectCustomer and setReturnType change it, and the walk-in
     * rule in those two methods keeps it at CASH_REFUND for the walk-in customer.
     */
    private val _returnType = MutableStateFlow("CASH_REFUND") // "CREDIT_NOTE", "CASH_REFUND"
    val returnType: StateFlow<String> = _returnType.asStateFlow()

    private val _originalInvoiceNumber = MutableStateFlow("")
    val originalInvoiceNumber: StateFlow<String> = _originalInvoiceNumber.asStateFlow()
    private val _remarks = MutableStateFlow("")
    val remarks: StateFlow<String> = _remarks.asStateFlow()
    private val _cartItems = MutableStateFlow<List<SalesReturnItemInput>>(emptyList())
    val cartItems: StateFlow<List<SalesReturnItemInput>> = _cartItems.asStateFlow()

    // Stock batches of the currently browsed product
    private val _availableBatches = MutableStateFlow<List<BatchStockSummary>>(emptyList())
    val availableBatches: StateFlow<List<BatchStockSummary>> = _availableBatches.asStateFlow()
    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    private val _successMessage = MutableStateFlow<String?>(null)
    val successMessage: StateFlow<String?> = _successMessage.asStateFlow()

    init {
        viewModelScope.launch {
            // Ensure Walk-In customer is seeded and selected by default!
            val walkIn = masterRepository.getOrCreateWalkInCustomer()
            // Until this call returns, selectedCustomer is null, so preview and submit treat the
            // form as having no customer.
            _selectedCustomer.value = walkIn
        }
    }

    // --------------- RETURN PREVIEW ---------------
    private val _preview = MutableStateFlow<ReturnPreview?>(null)
    /**
     * Declared before the init block below because properties and init blocks run in textual
     * order, and that block's collector writes to _preview.
     */
    val preview: StateFlow<ReturnPreview?> = _preview.asStateFlow()

    init {
        // Automatically run previews when customer, invoice, or cart items change!
        viewModelScope.launch {
            // combine emits once all three flows have a value (they all start with one) and again
            // on any change; collectLatest cancels a preview still running when newer input
            // arrives.
            combine(
                _selectedCustomer,
                _originalInvoiceNumber,
                _cartItems
            ) { cust, invNum, cart ->
                Triple(cust, invNum, cart)
            }.collectLatest { (cust, invNum, cart) ->
                _preview.value = null
                // The preview is cleared first and stays null unless all three inputs are present,
                // for example when the invoice number is blank or the cart is empty.
                if (cust != null && invNum.isNotBlank() && cart.isNotEmpty()) {
                    try {
                        val pv = returnRepository.previewSalesReturn(
                            customerId = cust.id,
                            number = invNum,
                            items = cart
                        )
                        _preview.value = pv
                    } catch (e: CancellationException) {
                        // Rethrown so that cancellation by collectLatest is not reported as an
                        // error message.
                        throw e
                    } catch (e: Exception) {
                        // A failed preview leaves _preview null and shows the exception message,
                        // which may itself be null.
                        _errorMessage.value = e.message
                    }
                }
            }
        }
    }

    // --------------- ACTIONS ---------------

    fun selectCustomer(customer: CustomerEntity?) {
        _selectedCustomer.value = customer
        // Restrict type if Walk-In is selected
        if (customer?.id == "system-walk-in-customer") {
            _returnType.value = "CASH_REFUND"
        }
    }

    /**
     * A CREDIT_NOTE request for the walk-in customer is refused with an error and the current type
     * is kept; any other value is stored unchecked.
     */
    fun setReturnType(type: String) {
        // Restriction Check
        if (_selectedCustomer.value?.id == "system-walk-in-customer" && type == "CREDIT_NOTE") {
            _errorMessage.value = "Walk-in customer ke liye Credit Note sambhav nahi hai. Sirf Cash Refund ho sakta hai."
            return
        }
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

    private var batchesJob: Job? = null

    // Load stock batches for selected product
    fun fetchBatchesForProduct(productId: String) {
        // The earlier collection is cancelled so that only the latest product's batch flow writes
        // to _availableBatches.
        batchesJob?.cancel()
        batchesJob = viewModelScope.launch {
            inventoryRepository.getBatchStockSummary(productId).collect { list ->
                _availableBatches.value = list
            }
        }
    }

    fun addItemToCart(item: SalesReturnItemInput) {
        if (item.quantity <= 0) {
            _errorMessage.value = "Quantity must be greater than 0"
            return
        }

        // A line is matched on both productId and batchId, so the same product in two batches
        // stays as two cart lines.
        val existingIndex = _cartItems.value.indexOfFirst { it.productId == item.productId && it.batchId == item.batchId }
        if (existingIndex >= 0) {
            val newList = _cartItems.value.toMutableList()
            val old = newList[existingIndex]
            // addExact throws ArithmeticException on overflow instead of wrapping, and nothing
            // here catches it.
            val combinedQty = Math.addExact(old.quantity, item.quantity)
            // The merged amount uses the existing line's refundRate. Adding 3 to a line of 2 at
            // rate 10 gives quantity 5 and netAmount 50, whatever rate the new item carries.
            val combinedAmount = combinedQty * old.refundRate
            newList[existingIndex] = old.copy(
                quantity = combinedQty,
                netAmount = combinedAmount
            )
            _cartItems.value = newList
        } else {
            _cartItems.value = _cartItems.value + item
        }
    }

    fun removeItemFromCart(index: Int) {
        // An out-of-range index is ignored without any message.
        if (index < 0 || index >= _cartItems.value.size) return
        val newList = _cartItems.value.toMutableList()
        newList.removeAt(index)
        _cartItems.value = newList
    }

    /**
     * Customer and return type are left as they are. Emptying the cart also makes the preview
     * collector set the preview to null.
     */
    fun clearCart() {
        _cartItems.value = emptyList()
        _originalInvoiceNumber.value = ""
        _remarks.value = ""
    }

    fun submitReturn(onSuccess: (String) -> Unit) {
        // The customer is read now, but the invoice number, type, items and remarks are read
        // inside the coroutine when it runs.
        val cust = _selectedCustomer.value
        if (cust == null) {
            _errorMessage.value = "Please select a customer"
            return
        }
        if (_cartItems.value.isEmpty()) {
            _errorMessage.value = "Please add at least one item to return"
            return
        }

        viewModelScope.launch {
            _isSubmitting.value = true
            try {
                val returnId = returnRepository.saveSalesReturn(
                    customerId = cust.id,
                    returnDate = System.currentTimeMillis(),
                    originalInvoiceNumber = _originalInvoiceNumber.value,
                    returnType = _returnType.value,
                    items = _cartItems.value,
                    remarks = _remarks.value
                )
                // Reached only after saveSalesReturn returns without throwing; on failure the cart
                // and form are kept so the user can retry.
                clearCart()
                _successMessage.value = "Sales Return $returnId generated successfully!"
                onSuccess(returnId)
            } catch (e: Exception) {
                _errorMessage.value = "Failed to save sales return: ${e.localizedMessage ?: "Unknown error"}"
            } finally {
                // Runs on both success and failure, so isSubmitting never stays true after the
                // save ends.
                _isSubmitting.value = false
            }
        }
    }

    fun deleteReturn(id: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            try {
                // The success message says that stock and ledger were reverted. It is set only
                // after deleteSalesReturn returns, and onSuccess runs only then.
                returnRepository.deleteSalesReturn(id)
                _successMessage.value = "Return deleted and stock/ledger reverted."
                onSuccess()
            } catch (e: Exception) {
                _errorMessage.value = "Failed to delete return: ${e.localizedMessage}"
            }
        }
    }

    /**
     * Calls the repository directly without catching anything, so callers need a coroutine and
     * must handle any exception themselves.
     */
    suspend fun getReturnItems(returnId: String): List<SalesReturnItemWithProduct> {
        return returnRepository.getSalesReturnItems(returnId)
    }
}
