/*
 * Backs a distributor ordering screen. It exposes repository streams (orders, suppliers, products,
 * company, retry count) as StateFlows shared lazily in viewModelScope, and keeps its own state for
 * the cart, submission progress and catalog sync. Cart edits replace the whole list. submitOrder
 * snapshots that list, hands it to orderRepository.placeDistributorOrder, publishes the outcome to
 * two result flows and then empties the cart. Catalog sync downloads products through
 * orderRepository, imports them through masterRepository and reports the outcome as a message. The
 * remaining methods forward inward-verification, invoice, rejection and print requests to the
 * repositories, mostly as coroutines tied to the ViewModel's lifetime.
 */
package com.example.ui.screens.orders

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CompanyRepository
import com.example.data.MasterRepository
import com.example.data.MayaConnectSettings
import com.example.data.OrderCartItem
import com.example.data.OrderRepository
import com.example.database.CompanyEntity
import com.example.database.OrderWithDistributor
import com.example.database.ProductEntity
import com.example.database.SupplierEntity
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DistributorOrderViewModel(
    private val orderRepository: OrderRepository,
    private val masterRepository: MasterRepository,
    private val companyRepository: CompanyRepository? = null,
) : ViewModel() {

    /**
     * Without a companyRepository, a one-element null flow keeps this field usable, so observers
     * simply see null. With Lazily, collection starts at the first subscriber and lasts until
     * viewModelScope ends.
     */
    val company: StateFlow<CompanyEntity?> = (companyRepository?.getCompany() ?: flowOf(null))
        .stateIn(viewModelScope, SharingStarted.Lazily, null)

    init {
        // The two calls run in sequence, so the status refresh starts only after the pending retry
        // has returned.
        viewModelScope.launch {
            orderRepository.retryPendingOrders()   // startup pe bhi
            orderRepository.refreshOrderStatuses()
        }
    }

    val orders: StateFlow<List<OrderWithDistributor>> = orderRepository.getAllOrders()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val suppliers: StateFlow<List<SupplierEntity>> = masterRepository.getActiveSuppliers()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val products: StateFlow<List<ProductEntity>> = masterRepository.getActiveProducts()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * This is the repository's own StateFlow, exposed without stateIn, so it has no local initial
     * value.
     */
    val connectSettings: StateFlow<MayaConnectSettings> = orderRepository.connectSettings
    val retryCount: StateFlow<Int> = orderRepository.observeRetryCount()
        .stateIn(viewModelScope, SharingStarted.Lazily, 0)

    /**
     * A null value means there is no message to show. Each sync run overwrites it, and
     * clearCatalogSyncMessage resets it.
     */
    private val _catalogSyncMessage = MutableStateFlow<String?>(null)
    val catalogSyncMessage: StateFlow<String?> = _catalogSyncMessage.asStateFlow()

    private val _syncingCatalog = MutableStateFlow(false)
    val syncingCatalog: StateFlow<Boolean> = _syncingCatalog.asStateFlow()
    private val _cart = MutableStateFlow<List<OrderCartItem>>(emptyList())
    val cart: StateFlow<List<OrderCartItem>> = _cart.asStateFlow()

    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    /**
     * The success dialog uses this flow, and dismissSuccessDialog clears it. recentSubmittedOrder
     * holds the same result but is cleared only by clearRecentSubmittedOrder.
     */
    private val _submittedOrderResult = MutableStateFlow<OrderSubmissionResult?>(null)
    val submittedOrderResult: StateFlow<OrderSubmissionResult?> = _submittedOrderResult.asStateFlow()

    private val _recentSubmittedOrder = MutableStateFlow<OrderSubmissionResult?>(null)
    val recentSubmittedOrder: StateFlow<OrderSubmissionResult?> = _recentSubmittedOrder.asStateFlow()

    fun clearRecentSubmittedOrder() { _recentSubmittedOrder.value = null }

    /**
     * Lines are matched by product id. Adding an existing product replaces its quantity and scheme
     * instead of summing them: adding qty 5 and then qty 3 leaves one line with qty 3. The rate is
     * taken from purchaseRate only when the line is first created. Quantity is stored as given,
     * with no range check.
     */
    fun addToCart(product: ProductEntity, quantity: Int, scheme: String) {
        val currentCart = _cart.value.toMutableList()
        val existingIndex = currentCart.indexOfFirst { it.product.id == product.id }
        if (existingIndex >= 0) {
            val existing = currentCart[existingIndex]
            currentCart[existingIndex] = existing.copy(quantity = quantity, scheme = scheme)
        } else {
            currentCart.add(
                OrderCartItem(
                    product = product,
                    quantity = quantity,
                    rate = product.purchaseRate,
                    scheme = scheme
                )
            )
        }
        // Assigning a new list is what makes the StateFlow emit. The working copy above keeps the
        // published list itself unchanged.
        _cart.value = currentCart
    }

    /**
     * Removes every line with this id. An unknown id yields an equal list, so the StateFlow does
     * not emit.
     */
    fun removeFromCart(productId: String) {
        _cart.value = _cart.value.filter { it.product.id != productId }
    }

    fun clearCart() {
        _cart.value = emptyList()
    }

    fun submitOrder(distributor: SupplierEntity, remarks: String) {
        // Returns before launching when there is nothing to send or a submission is already
        // flagged.
        if (_cart.value.isEmpty() || _isSubmitting.value) return

        viewModelScope.launch {
            _isSubmitting.value = true
            // Sending, total and count all come from this one snapshot, so they agree even if the
            // cart changes while placement is suspended.
            val currentCart = _cart.value.toList()
            val total = currentCart.sumOf { item -> item.totalAmount }
            // Counts cart lines, not units: lines of qty 5 and qty 3 give itemCount 2.
            val itemsCount = currentCart.size

            val sync = orderRepository.placeDistributorOrder(
                distributorId = distributor.id,
                distributorMayaConnectId = distributor.mayaConnectId,
                items = currentCart,
                remarks = remarks,
            )

            // Merges the repository's sync outcome (ids, status, message, ERP reference) with the
            // distributor name and the totals computed locally. The timestamp is taken after
            // placement returns.
            val result = OrderSubmissionResult(
                orderId           = sync.orderId,
                orderNumber       = sync.orderNumber,
                distributorName   = distributor.name,
                totalAmount       = total,
                itemCount         = itemsCount,
                timestamp         = System.currentTimeMillis(),
                erpSyncStatus     = sync.syncStatus,
                message           = sync.message,
                erpAckToken       = sync.erpReferenceId,
            )
            _submittedOrderResult.value = result
            _recentSubmittedOrder.value = result
            // The cart is emptied only after the result has been published, and the submitting
            // flag is released last.
            clearCart()
            _isSubmitting.value = false
        }
    }

    /**
     * Repeats the startup sequence and returns the Job, so callers can wait on it or cancel it.
     */
    fun retryPending() = viewModelScope.launch {
        orderRepository.retryPendingOrders()
        orderRepository.refreshOrderStatuses()
    }

    // ── Catalog Sync via MayaConnect ──────────────────────────────────────
    fun syncCatalog(distributor: SupplierEntity?): Job = viewModelScope.launch {
        // A sync already in progress keeps its flag; only the running sync clears it
        if (_syncingCatalog.value) return@launch
        // Returns the Job so callers can join it. The finally block below resets the flag on every
        // path, including thrown errors.
        try {
            _syncingCatalog.value = true

            // A missing or blank distributor connect id falls back to a fixed default id.
            val connectId = distributor?.mayaConnectId?.takeIf { it.isNotBlank() } ?: "MC-ERP"
            val result = orderRepository.downloadCatalog(connectId)

            // Three outcomes write the message: an import that succeeds reports the product count,
            // an import exception reports the import error, and a download failure reports its own
            // message or a default text.
            result.fold(
                onSuccess = { products ->
                    try {
                        masterRepository.importErpCatalog(products)
                        _catalogSyncMessage.value = "${products.size} products Maya ERP se sync ho gaye."
                    } catch (e: Exception) {
                        _catalogSyncMessage.value = "Catalog import error: ${e.message}"
                    }
                },
                onFailure = {
                    _catalogSyncMessage.value =
                        (it.message ?: "Catalog sync failed. ERP IP check karein.")
                },
            )
        } catch (e: Exception) {
            // Catches exceptions thrown directly by downloadCatalog, as opposed to failures it
            // returns inside the Result.
            _catalogSyncMessage.value = "Catalog sync error: ${e.message}"
        } finally {
            _syncingCatalog.value = false
        }
    }

    fun clearCatalogSyncMessage() { _catalogSyncMessage.value = null }

    /**
     * Clears only the dialog result before calling back; recentSubmittedOrder keeps its value.
     */
    fun dismissSuccessDialog(onComplete: () -> Unit) {
        _submittedOrderResult.value = null
        onComplete()
    }

    fun getOrder(orderId: String) = orderRepository.getOrder(orderId)
    fun getOrderItems(orderId: String) = orderRepository.getOrderItems(orderId)
    /**
     * Returns the repository flow at once, without waiting for ensureInwardVerifications. Every
     * call launches another ensure.
     */
    fun getInwardVerifications(orderId: String): Flow<List<com.example.database.MayaInwardVerificationEntity>> {
        viewModelScope.launch { orderRepository.ensureInwardVerifications(orderId) }
        return orderRepository.getInwardVerifications(orderId)
    }
    fun getInvoiceForOrder(orderId: String) = orderRepository.getInvoiceForOrder(orderId)

    fun verifyInwardItem(item: com.example.database.MayaInwardVerificationEntity) {
        viewModelScope.launch {
            orderRepository.verifyInwardItem(item)
        }
    }

    /**
     * Does the same write as verifyInwardItem: the whole item is passed on unchanged.
     */
    fun updateInwardItemFull(item: com.example.database.MayaInwardVerificationEntity) {
        viewModelScope.launch { orderRepository.verifyInwardItem(item) }
    }

    fun addInwardItem(item: com.example.database.MayaInwardVerificationEntity) {
        viewModelScope.launch { orderRepository.addInwardItem(item) }
    }

    fun deleteInwardItem(item: com.example.database.MayaInwardVerificationEntity) {
        viewModelScope.launch { orderRepository.deleteInwardItem(item) }
    }

    fun updateInvoiceHeader(orderId: String, invoiceNumber: String, invoiceDate: String) {
        viewModelScope.launch { orderRepository.updateInvoiceHeader(orderId, invoiceNumber, invoiceDate) }
    }

    /**
     * The product is saved first, then the inward item is rewritten to point at its id. onComplete
     * runs only after both writes return.
     */
    fun addInvoiceItemToMaster(
        item: com.example.database.MayaInwardVerificationEntity,
        product: ProductEntity,
        onComplete: () -> Unit,
    ) {
        viewModelScope.launch {
            masterRepository.saveProduct(product)
            orderRepository.verifyInwardItem(
                item.copy(productId = product.id),
            )
            onComplete()
        }
    }

    /**
     * Copies the item with the three edited fields and keeps all other fields as they were before
     * writing.
     */
    fun updateInwardItem(item: com.example.database.MayaInwardVerificationEntity, receivedQty: Int, isVerified: Boolean, remarks: String) {
        viewModelScope.launch {
            orderRepository.verifyInwardItem(
                item.copy(
                    receivedQty = receivedQty,
                    isVerified = isVerified,
                    remarks = remarks,
                ),
            )
        }
    }

    /**
     * On success, the count of confirmed items goes into the message; on failure, the error
     * message or a default is passed with false.
     */
    fun confirmAllAcceptedItems(orderId: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            val result = orderRepository.confirmAllAcceptedInwardItems(orderId)
            result.fold(
                onSuccess = { count ->
                    onResult(true, "$count received item(s) verified")
                },
                onFailure = { e -> onResult(false, e.message ?: "Items verify nahi ho sake") },
            )
        }
    }

    /**
     * Both a failed Result and a thrown exception reach onResult with false, each with its own
     * default message.
     */
    fun acceptAndInwardOrder(orderId: String, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch {
            try {
                val result = orderRepository.acceptAndInwardOrder(orderId)
                result.fold(
                    onSuccess = { msg -> onResult(true, msg) },
                    onFailure = { e -> onResult(false, e.message ?: "Inward failed") },
                )
            } catch (e: Exception) {
                onResult(false, e.message ?: "Inward processing error")
            }
        }
    }

    /**
     * onComplete runs after rejectEntireOrder returns; nothing reports success or failure.
     */
    fun rejectEntireOrder(orderId: String, reason: String, onComplete: () -> Unit) {
        viewModelScope.launch {
            orderRepository.rejectEntireOrder(orderId, reason)
            onComplete()
        }
    }

    fun refreshOrderStatuses() {
        viewModelScope.launch { orderRepository.refreshOrderStatuses() }
    }

    /**
     * Returns null when the order does not exist. A missing supplier falls back to a placeholder
     * name. company.value may still be null when nothing has collected it yet (Lazily), so the
     * repository's first emission is read instead.
     */
    suspend fun getOrderPrintData(orderId: String): PurchaseOrderPrintData? {
        val order = orderRepository.getOrderById(orderId) ?: return null
        val distributor = masterRepository.getSupplierById(order.distributorId)
        val items = orderRepository.getOrderItemsList(orderId)
        return PurchaseOrderPrintData(
            order          = order,
            distributorName = distributor?.name ?: "Distributor",
            supplier       = distributor,
            items          = items,
            company        = company.value ?: companyRepository?.getCompany()?.firstOrNull(),
        )
    }

}
