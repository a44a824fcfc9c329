/*
 * Keeps the sales invoice form's state as StateFlows and turns the user's actions into repository
 * calls. That state is the selected customer, the cash or credit type, the cart lines and the
 * fields of the invoice being edited. Repository flows are shared lazily and show their defaults
 * until something collects them. The walk-in customer is fetched asynchronously, and walkInJob
 * tracks that fetch so an explicit choice can cancel it before overwriting the selection. Cart
 * lines get their net amount computed locally, and postInvoice then sends the whole cart as a new
 * invoice, or as an update when editingInvoiceId is set.
 */
package com.example.ui.screens.sales

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CompanyRepository
import com.example.data.DoctorRepository
import com.example.data.H1RegisterRepository
import com.example.data.InventoryRepository
import com.example.data.MasterRepository
import com.example.data.SalesRepository
import com.example.database.BatchStockSummary
import com.example.database.CompanyEntity
import com.example.database.CustomerEntity
import com.example.database.DoctorEntity
import com.example.database.ProductEntity
import com.example.database.SalesInvoiceEntity
import com.example.database.SalesInvoiceWithCustomer
import com.example.database.SalesItemEntity
import com.example.database.SalesItemWithProduct
import com.example.utils.RetailCustomerPolicy
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The last three repositories may be null: with no company repository, company stays null, and
 * with no doctor repository, activeDoctors stays empty and saveDoctor does nothing.
 */
class SalesViewModel(
    private val salesRepository: SalesRepository,
    private val masterRepository: MasterRepository,
    private val inventoryRepository: InventoryRepository,
    companyRepository: CompanyRepository? = null,
    private val doctorRepository: DoctorRepository? = null,
    private val h1RegisterRepository: H1RegisterRepository? = null
) : ViewModel() {

    /**
     * With SharingStarted.Lazily the upstream starts only at the first collector and then runs
     * until the scope ends, so value is null until that collector appears and the company arrives.
     */
    val company: StateFlow<CompanyEntity?> = (companyRepository?.getCompany() ?: flowOf(null))
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    /**
     * Reads 0 until the first emission arrives, which is also the value seen when nothing has
     * collected it.
     */
    val unresolvedLegacyNumbers: StateFlow<Int> = salesRepository.unresolvedLegacyNumbers()
        .stateIn(viewModelScope, SharingStarted.Lazily, 0)

    /**
     * Each list reads empty until collected, so an empty list can mean either not yet loaded or
     * truly empty.
     */
    val invoices = salesRepository.getAllInvoices().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val customers = masterRepository.getActiveCustomers().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val products = masterRepository.getActiveProducts().stateIn(viewModelScope, SharingStarted.Lazily, emptyList())
    val activeDoctors: StateFlow<List<DoctorEntity>> = (doctorRepository?.allActiveDoctors ?: flowOf(emptyList()))
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    private val _selectedCustomer = MutableStateFlow<CustomerEntity?>(null)
    val selectedCustomer = _selectedCustomer.asStateFlow()

    /**
     * The code compares against the literals "CASH" and "CREDIT", and any other string passed to
     * setSalesType triggers neither branch there.
     */
    private val _salesType = MutableStateFlow("CASH")
    val salesType = _salesType.asStateFlow()

    private val _isEditMode = MutableStateFlow(false)
    val isEditMode = _isEditMode.asStateFlow()

    /**
     * A non-null value means postInvoice updates this invoice instead of creating one, and
     * addCartItem stamps it on new lines; "" is stamped while creating.
     */
    private val _editingInvoiceId = MutableStateFlow<String?>(null)
    val editingInvoiceId = _editingInvoiceId.asStateFlow()

    private val _editingInvoiceNumber = MutableStateFlow<String?>(null)
    val editingInvoiceNumber = _editingInvoiceNumber.asStateFlow()

    private val _editingInvoiceDate = MutableStateFlow<Long?>(null)
    val editingInvoiceDate = _editingInvoiceDate.asStateFlow()

    /**
     * Holds the latest launch that writes the walk-in customer into the selection, so that a later
     * explicit choice can cancel it and a slow lookup cannot overwrite that choice.
     */
    private var walkInJob: Job? = null
    /**
     * Holds the collector for the currently viewed product's batches, and is replaced on each
     * fetch.
     */
    private var batchJob: Job? = null

    init {
        // Start with the walk-in customer selected
        walkInJob = viewModelScope.launch {
            _selectedCustomer.value = masterRepository.getOrCreateWalkInCustomer()
        }
    }

    private val _cartItems = MutableStateFlow<List<SalesItemEntity>>(emptyList())
    val cartItems = _cartItems.asStateFlow()

    private val _availableBatches = MutableStateFlow<List<BatchStockSummary>>(emptyList())
    val availableBatches = _availableBatches.asStateFlow()

    suspend fun getCustomer(customerId: String): CustomerEntity? =
        masterRepository.getCustomerById(customerId)

    suspend fun getInvoiceEntity(invoiceId: String): SalesInvoiceEntity? =
        salesRepository.getInvoiceById(invoiceId)

    suspend fun getNextInvoiceNumber(): String =
        salesRepository.getNextInvoiceNumber()

    /**
     * The selection keeps its previous value until the walk-in lookup finishes. availableBatches
     * is not cleared here.
     */
    fun resetForm() {
        _editingInvoiceId.value = null
        _editingInvoiceNumber.value = null
        _editingInvoiceDate.value = null
        _isEditMode.value = false
        _cartItems.value = emptyList()
        walkInJob = viewModelScope.launch {
            _selectedCustomer.value = masterRepository.getOrCreateWalkInCustomer()
        }
        _salesType.value = "CASH"
    }

    /**
     * All state is written only after both reads finish, so the form switches in one step; an
     * unknown id returns early and leaves the form untouched.
     */
    fun loadInvoiceForEdit(invoiceId: String) {
        viewModelScope.launch {
            val invoice = salesRepository.getInvoiceById(invoiceId) ?: return@launch
            val items = salesRepository.getInvoiceItems(invoiceId)
            // The customer is looked up by id regardless of active status, plus the walk-in id.
            val customer = masterRepository.getCustomerById(invoice.customerId)
                ?: masterRepository.takeIf { invoice.customerId == "system-walk-in-customer" }?.getOrCreateWalkInCustomer()
            _editingInvoiceId.value = invoice.id
            _editingInvoiceNumber.value = invoice.invoiceNumber
            _editingInvoiceDate.value = invoice.invoiceDate
            _isEditMode.value = true
            // Cancels a still-running walk-in lookup, for example one started by resetForm, so it
            // cannot replace the loaded invoice's customer afterwards.
            walkInJob?.cancel()
            // Null when the customer row is gone and the id is not the walk-in id, which leaves
            // the selection empty.
            _selectedCustomer.value = customer
            _salesType.value = invoice.salesType
            _cartItems.value = items
        }
    }

    /**
     * If deletion throws, neither resetForm nor onSuccess runs and the exception goes to the
     * coroutine scope.
     */
    fun deleteInvoice(invoiceId: String, onSuccess: () -> Unit) {
        viewModelScope.launch {
            salesRepository.deleteSalesInvoice(invoiceId)
            resetForm()
            onSuccess()
        }
    }

    fun selectCustomer(customer: CustomerEntity?) {
        _selectedCustomer.value = customer
    }

    /**
     * The selection changes only after the save returns, so a failing save leaves the previous
     * customer selected.
     */
    fun addNewCustomer(customer: CustomerEntity) {
        viewModelScope.launch {
            masterRepository.saveCustomer(customer)
            _selectedCustomer.value = customer
        }
    }

    fun saveDoctor(doctor: DoctorEntity) {
        viewModelScope.launch {
            doctorRepository?.saveDoctor(doctor)
        }
    }

    /**
     * The cancel comes first so that a pending walk-in lookup cannot re-select the walk-in
     * customer after the selection below is cleared.
     */
    fun setSalesType(type: String) {
        _salesType.value = type
        if (type == "CREDIT") walkInJob?.cancel()
        // Credit sales can't use the walk-in customer; cash sales fall back to it
        // when no customer is selected.
        if (type == "CREDIT" && RetailCustomerPolicy.isWalkIn(_selectedCustomer.value)) {
            _selectedCustomer.value = null
        } else if (type == "CASH" && _selectedCustomer.value == null) {
            walkInJob = viewModelScope.launch {
                _selectedCustomer.value = masterRepository.getOrCreateWalkInCustomer()
            }
        }
    }

    /**
     * An empty cart is never postable, and the customer and type rules are delegated to
     * RetailCustomerPolicy.
     */
    fun canPostInvoice(): Boolean {
        return _cartItems.value.isNotEmpty() && RetailCustomerPolicy.canPost(
            _salesType.value,
            _selectedCustomer.value
        )
    }

    fun customerValidationMessage(): String? =
        RetailCustomerPolicy.validationMessage(_salesType.value, _selectedCustomer.value)

    /**
     * Example: viewing product A and then B cancels A's collector, so A's updates can no longer
     * overwrite the list now showing B's batches.
     */
    fun fetchBatchesForProduct(productId: String) {
        batchJob?.cancel()
        batchJob = viewModelScope.launch {
            // collect keeps running and refreshes the list on every upstream change. Each call
            // replaces the previous collector.
            inventoryRepository.getBatchStockSummary(productId).collect { all ->
                // Exclude batches with no current stock
                _availableBatches.value = all.filter { it.currentStock > 0 }
            }
        }
    }

    /**
     * Worked example: quantity 10, rate 12.5 and discount 8 give gross 125.0, discount 10.0 and
     * net 115.0; GST is stored but not added to net, and freeQuantity does not enter gross.
     */
    fun addCartItem(
        productId: String,
        batchId: String,
        quantity: Int,
        freeQuantity: Int = 0,
        mrp: Double,
        rate: Double,
        discountPercent: Double,
        gst: Double,
        h1DoctorId: String? = null,
        h1PrescriptionNo: String = "",
        h1PrescriptionDate: Long? = null,
        h1PrescriptionPhotoUri: String = ""
    ) {
        val gross    = quantity * rate
        val discount = discountPercent / 100.0 * gross
        val net      = gross - discount

        val item = SalesItemEntity(
            invoiceId               = _editingInvoiceId.value ?: "",
            productId               = productId,
            batchId                 = batchId,
            quantity                = quantity,
            freeQuantity            = freeQuantity,
            mrp                     = mrp,
            salesRate               = rate,
            discountPercent         = discountPercent,
            gstPercent              = gst,
            netAmount               = net,
            h1DoctorId              = h1DoctorId,
            h1PrescriptionNo        = h1PrescriptionNo,
            h1PrescriptionDate      = h1PrescriptionDate,
            h1PrescriptionPhotoUri  = h1PrescriptionPhotoUri
        )
        // Lines are only appended, so adding the same product and batch twice yields two separate
        // lines.
        _cartItems.value = _cartItems.value + item
    }

    fun removeCartItem(item: SalesItemEntity) {
        // List minus drops only the first line equal to item, so one of two identical lines stays.
        _cartItems.value = _cartItems.value - item
    }

    /**
     * copy keeps oldItem's id and invoiceId, and only the listed fields and the net change; net is
     * computed by the same formula as in addCartItem.
     */
    fun updateCartItem(
        oldItem: SalesItemEntity,
        productId: String,
        batchId: String,
        quantity: Int,
        freeQuantity: Int = 0,
        mrp: Double,
        rate: Double,
        discountPercent: Double,
        gst: Double,
        h1DoctorId: String? = null,
        h1PrescriptionNo: String = "",
        h1PrescriptionDate: Long? = null,
        h1PrescriptionPhotoUri: String = ""
    ) {
        val gross    = quantity * rate
        val discount = discountPercent / 100.0 * gross
        val net      = gross - discount

        val newItem = oldItem.copy(
            productId               = productId,
            batchId                 = batchId,
            quantity                = quantity,
            freeQuantity            = freeQuantity,
            mrp                     = mrp,
            salesRate               = rate,
            discountPercent         = discountPercent,
            gstPercent              = gst,
            netAmount               = net,
            h1DoctorId              = h1DoctorId,
            h1PrescriptionNo        = h1PrescriptionNo,
            h1PrescriptionDate      = h1PrescriptionDate,
            h1PrescriptionPhotoUri  = h1PrescriptionPhotoUri
        )

        val newList = _cartItems.value.toMutableList()
        // The line is matched by id first; if the id is not found, an equal line is replaced, and
        // failing that the new line is appended.
        val index = newList.indexOfFirst { it.id == oldItem.id }
        if (index != -1) {
            newList[index] = newItem
        } else {
            // Fall back to an equality match, otherwise append
            val exactIndex = newList.indexOf(oldItem)
            if (exactIndex != -1) newList[exactIndex] = newItem else newList.add(newItem)
        }
        _cartItems.value = newList
    }

    fun postInvoice(
        invoiceNumber: String? = null,
        invoiceDate: Long? = null,
        onError: (String) -> Unit = {},
        onSuccess: () -> Unit
    ) {
        viewModelScope.launch {
            // A null selection becomes the walk-in customer for cash, while for credit the call
            // returns without invoking either callback.
            val customer = _selectedCustomer.value ?: if (_salesType.value == "CASH") {
                masterRepository.getOrCreateWalkInCustomer()
            } else return@launch
            val items = _cartItems.value
            // This check returns without calling onError, so the caller gets no signal;
            // canPostInvoice lets the UI check the same rules beforehand.
            if (items.isEmpty() || !RetailCustomerPolicy.canPost(_salesType.value, customer)) return@launch

            try {
                val editingId = _editingInvoiceId.value
                // Custom number and date pass through as given; null means the repository decides.
                if (editingId == null) {
                    salesRepository.postSalesInvoice(
                        customerId = customer.id,
                        salesType = _salesType.value,
                        items = items,
                        customInvoiceNumber = invoiceNumber,
                        customInvoiceDate = invoiceDate
                    )
                } else {
                    salesRepository.updateSalesInvoice(
                        invoiceId = editingId,
                        customerId = customer.id,
                        salesType = _salesType.value,
                        items = items,
                        customInvoiceNumber = invoiceNumber,
                        customInvoiceDate = invoiceDate
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope stops the coroutine instead of being
                // reported through onError.
                throw e
            } catch (e: Exception) {
                // Messages from IllegalArgumentException or IllegalStateException are shown as
                // they are, and any other failure gets a generic text. The cart and edit state are
                // kept, so the user can retry.
                onError(
                    when (e) {
                        is IllegalArgumentException, is IllegalStateException ->
                            e.message ?: "Invoice validation failed"
                        else -> "Invoice could not be saved. Check that its number is unique and try again."
                    }
                )
                return@launch
            }

            // Runs only after the save returns normally, and the form is not reset here, which is
            // left to the caller.
            onSuccess()
        }
    }

    fun saveProduct(product: ProductEntity) {
        viewModelScope.launch {
            masterRepository.saveProduct(product)
        }
    }

    /**
     * Returns null only when the invoice with its customer is missing; the items list may be
     * empty.
     */
    suspend fun getInvoiceForPrint(invoiceId: String): Pair<SalesInvoiceWithCustomer, List<SalesItemWithProduct>>? {
        val invoice = salesRepository.getInvoiceWithCustomerById(invoiceId) ?: return null
        val items = salesRepository.getDetailedInvoiceItems(invoiceId)
        return Pair(invoice, items)
    }

    /** Full print data: invoice, header, customer, items, company */
    suspend fun getFullInvoicePrintData(invoiceId: String): FullInvoicePrintData? {
        // Header and customer are fetched separately and may each be null even when the invoice
        // was found.
        val invoice = salesRepository.getInvoiceWithCustomerById(invoiceId) ?: return null
        val header = salesRepository.getInvoiceById(invoiceId)
        val customer = header?.customerId?.let { masterRepository.getCustomerById(it) }
        val items = salesRepository.getDetailedInvoiceItems(invoiceId)
        // Reads only the latest shared value; because company is shared lazily, this is null
        // unless something has already collected company.
        val company = company.value
        return FullInvoicePrintData(invoice, header, customer, items, company)
    }
}
