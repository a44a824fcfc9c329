/*
 * Manages purchase orders sent to distributors and the supplier invoices that come back for them.
 * Placing an order stores the order header, its lines and a retry payload in one Room transaction,
 * then makes one send attempt; a failed send is rescheduled with backoff. Status polling and cloud
 * invoice download turn supplier invoices into invoice rows and per-line inward verification rows,
 * and merging keeps the retailer's earlier decisions when the same invoice arrives again.
 * Accepting posts a purchase invoice and queues a positive acknowledgement, while rejecting queues
 * a negative one; both then flush that queue under a mutex. The sync paths leave orders in
 * DELIVERED or CANCELLED unchanged.
 */
package com.example.data

import androidx.room.withTransaction
import com.example.database.AppDatabase
import com.example.database.DistributorOrderEntity
import com.example.database.DistributorOrderItemEntity
import com.example.database.InvoiceDecision
import com.example.database.MayaConnectInvoiceEntity
import com.example.database.MayaConnectRetryEntity
import com.example.database.MayaInwardVerificationEntity
import com.example.database.OrderDao
import com.example.database.OrderItemDetail
import com.example.database.OrderWithDistributor
import com.example.utils.MayaConnectId
import com.example.utils.PostingRules
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Where several DAO writes must land together they run inside db.withTransaction. Network calls
 * are made outside those transactions, and only the writes that follow them are wrapped.
 */
class OrderRepository(
    private val orderDao: OrderDao,
    private val settingsRepository: MayaConnectSettingsRepository,
    private val client: MayaConnectClient,
    private val companyRepository: CompanyRepository,
    private val purchaseRepository: PurchaseRepository,
    private val db: AppDatabase
) {
    /**
     * Serializes retryInvoiceDecisions, so a second caller waits and then reads the queue after
     * the first caller has deleted what it acknowledged, instead of sending the same decision
     * twice at once.
     */
    private val decisionMutex = Mutex()
    fun getAllOrders(): Flow<List<OrderWithDistributor>> = orderDao.getAllOrders()
    fun getOrder(orderId: String): Flow<DistributorOrderEntity?> = orderDao.getOrderByIdFlow(orderId)
    suspend fun getOrderById(orderId: String): DistributorOrderEntity? = orderDao.getOrderById(orderId)
    fun getOrderItems(orderId: String): Flow<List<OrderItemDetail>> = orderDao.getOrderItems(orderId)
    /**
     * Takes only the first emission of the DAO Flow, giving a one-shot snapshot instead of a live
     * stream.
     */
    suspend fun getOrderItemsList(orderId: String): List<OrderItemDetail> = orderDao.getOrderItems(orderId).first()
    fun getInwardVerifications(orderId: String) = orderDao.getInwardVerificationsForOrder(orderId)
    fun getInvoiceForOrder(orderId: String) = orderDao.getInvoiceForOrder(orderId)
    fun observeRetryCount(): Flow<Int> = orderDao.observeRetryCount()

    /**
     * Built from the order count plus one, wrapped to three digits, and the device's current day,
     * month and time. For example, 41 existing orders at 14:05 on 3 March give "PO-0303-1405-042",
     * and 999 existing orders give suffix "000".
     */
    suspend fun getNextOrderNumber(): String {
        val existing = orderDao.getOrderCount() + 1
        val timestamp = SimpleDateFormat("ddMM-HHmm", Locale.getDefault()).format(Date())
        val suffix = String.format("%03d", existing % 1000)
        return "PO-$timestamp-$suffix"
    }

    /**
     * Other methods read settings.value at each call, so they always see the current snapshot
     * rather than one captured here.
     */
    val connectSettings = settingsRepository.settings

    /**
     * The retailer id is the stored CLOUD id when it is set, otherwise "MRT-" plus the normalized
     * company id, otherwise a fixed fallback. runCatching turns a failed company lookup into that
     * fallback. The lambda lets the client report a new host and port, which updateHost persists.
     */
    suspend fun downloadCatalog(distributorMayaConnectId: String): Result<List<MayaConnectCatalogItem>> {
        val company = runCatching { companyRepository.getCompany().first() }.getOrNull()
        val settings = settingsRepository.settings.value
        val retailerId = if (settings.mode == MayaConnectMode.CLOUD && settings.retailerConnectId.isNotBlank()) {
            settings.retailerConnectId
        } else if (company != null) {
            "MRT-${company.id.replace("-", "").uppercase().take(16)}"
        } else "MRT-RETAILER-01"
        return client.downloadCatalog(settings, distributorMayaConnectId, retailerId) { host, port ->
            settingsRepository.updateHost(host, port)
        }
    }

    /**
     * Accepts the order only after local persistence and recovery metadata are committed.
     * Network delivery is a best-effort immediate step; failures stay queued for retry.
     */
    suspend fun placeDistributorOrder(
        distributorId: String,
        distributorMayaConnectId: String,
        items: List<OrderCartItem>,
        remarks: String
    ): OrderSendResult {
        // Both preconditions throw IllegalArgumentException before anything is written.
        require(items.isNotEmpty()) { "Purchase order must contain items" }
        require(MayaConnectId.isValid(distributorMayaConnectId)) { "Supplier ki valid Maya Connect ID required hai" }
        val orderId = UUID.randomUUID().toString()
        // Runs before the insert, so the count does not yet include this order.
        val orderNumber = getNextOrderNumber()
        val now = System.currentTimeMillis()
        val total = items.sumOf { it.totalAmount }
        // A missing company throws IllegalStateException from error() while nothing has been
        // stored yet.
        val catalog = companyRepository.getCompany().first()
            ?: error("Retail company setup required hai")
        // The header, the lines and the retry row commit together, so a throw at any step inside
        // leaves no partial order behind.
        db.withTransaction {
            // Starts as SUBMITTED with sync PENDING; sendQueued later overwrites both with the
            // send outcome.
            orderDao.insertOrder(
                DistributorOrderEntity(orderId, orderNumber, distributorId, now, total, "SUBMITTED", remarks = remarks, syncStatus = "PENDING")
            )
            orderDao.insertOrderItems(items.map {
                DistributorOrderItemEntity(
                    orderId = orderId,
                    productId = it.product.id,
                    orderedQuantity = it.quantity,
                    estimatedRate = it.rate,
                    scheme = it.scheme,
                    netAmount = it.totalAmount
                )
            })
            val settings = settingsRepository.settings.value
            // In CLOUD mode a non-blank stored id is used as it is; otherwise it is "MRT-" plus the
            // company id without dashes, uppercased, first 16 characters, e.g. "ab12-cd34" gives
            // "MRT-AB12CD34".
            val retailerId = if (settings.mode == MayaConnectMode.CLOUD && settings.retailerConnectId.isNotBlank()) settings.retailerConnectId else {
                "MRT-${catalog.id.replace("-", "").uppercase().take(16)}"
            }
            // The derived id is saved back so that later catalog downloads and orders reuse the
            // same value.
            if (settings.retailerConnectId != retailerId) {
                settingsRepository.save(settings.copy(retailerConnectId = retailerId))
            }
            // Each line is keyed by product barcode, or by product id when the barcode is blank.
            val payload = MayaConnectOrderPayload(
                localOrderId = orderId,
                orderNumber = orderNumber,
                supplierId = distributorId,
                distributorMayaConnectId = distributorMayaConnectId,
                retailerConnectId = retailerId,
                retailerName = catalog.businessName,
                retailerMobile = catalog.mobile,
                retailerGstin = catalog.gstin,
                orderDate = now,
                remarks = remarks,
                totalAmount = total,
                items = items.map { MayaConnectOrderLine(it.product.barcode.ifBlank { it.product.id }, it.product.name, it.quantity, it.rate, it.scheme) }
            )
            // The retry row is written before any network attempt. If the process dies mid-send,
            // the order is still queued for retryPendingOrders.
            orderDao.upsertRetry(MayaConnectRetryEntity(orderId, client.toJson(payload)))
        }
        // Long.MAX_VALUE as the due time matches every schedule, so the row just committed is
        // found. requireNotNull throws if it is absent.
        val retry = requireNotNull(orderDao.getDueRetries(Long.MAX_VALUE).firstOrNull { it.orderId == orderId })
        // First attempt with attempts = 0; a retryable failure reschedules it 1 minute later. The
        // outcome is returned as an OrderSendResult, not thrown.
        return sendQueued(orderId, retry.payloadJson, orderNumber, 0)
    }

    /**
     * Flushes queued invoice decisions first, then resends each retry whose due time has passed.
     * The count returned is the number of due entries, including deleted orphans, not the number
     * sent successfully.
     */
    suspend fun retryPendingOrders(): Int {
        retryInvoiceDecisions()
        val due = orderDao.getDueRetries(System.currentTimeMillis())
        due.forEach { retry ->
            val order = orderDao.getOrderById(retry.orderId)
            // A retry whose order no longer exists is dropped rather than sent.
            if (order == null) {
                orderDao.deleteRetry(retry.orderId)
                return@forEach
            }
            // The stored attemptCount drives the backoff delay that sendQueued picks on failure.
            sendQueued(order.id, retry.payloadJson, order.orderNumber, retry.attemptCount)
        }
        return due.size
    }

    /**
     * Seeds one unverified inward row per ordered line, copying ordered quantity and estimated
     * rate into the invoiced, received, agreed and MRP fields. Batch and expiry start blank, so
     * confirmation cannot pass until the retailer fills them in.
     */
    suspend fun ensureInwardVerifications(orderId: String) {
        // Any existing row stops seeding, so merged supplier lines are never overwritten. A
        // missing order or an order with no items also returns without writing.
        if (orderDao.getInwardVerificationsCount(orderId) > 0) return
        val order = orderDao.getOrderById(orderId) ?: return
        val orderItems = orderDao.getOrderItemDetailsList(orderId)
        if (orderItems.isEmpty()) return
        orderDao.insertInwardVerifications(
            orderItems.map {
                MayaInwardVerificationEntity(
                    id = "inw-$orderId-${it.productId}",
                    orderId = orderId,
                    supplierId = order.distributorId,
                    invoiceNumber = order.orderNumber,
                    productId = it.productId,
                    productName = it.productName,
                    invoicedQty = it.orderedQuantity,
                    orderedQty = it.orderedQuantity,
                    receivedQty = it.orderedQuantity,
                    invoicedRate = it.estimatedRate,
                    agreedRate = it.estimatedRate,
                    batchNumber = "",
                    expiryDate = "",
                    mrp = it.estimatedRate,
                    isVerified = false
                )
            }
        )
    }

    /**
     * Pulls cloud invoices first, then polls every trackable order that has an ERP reference.
     * Orders without a reference, and lookups that fail, are skipped silently. Returns the number
     * of trackable orders, not the number updated.
     */
    suspend fun refreshOrderStatuses(): Int {
        syncIncomingCloudInvoices()
        val orders = orderDao.getTrackableOrders()
        orders.forEach { order ->
            val reference = order.erpReferenceId ?: return@forEach
            // This network call sits outside the transaction; only the write-back below is atomic.
            val result = client.getOrderStatusDetails(settingsRepository.settings.value, reference)
            val details = result.getOrNull() ?: return@forEach
            db.withTransaction {
                val currentOrder = orderDao.getOrderById(order.id)
                // The order is re-read inside the transaction, so an accept or reject that
                // finalized it after the poll started takes precedence over the stale status.
                if (currentOrder?.status in setOf("DELIVERED", "CANCELLED")) return@withTransaction
                // DELIVERED is set locally only by the retailer's inward, so a supplier-reported
                // delivery is held at INVOICED until then.
                val status = normalizeStatus(details.status).let {
                    if (it == com.example.database.OrderStatus.DELIVERED) com.example.database.OrderStatus.INVOICED else it
                }
                // A reference id returned by the supplier replaces the one used for the lookup.
                val canonicalReference = details.referenceId ?: reference
                // A zero total from the supplier leaves the stored order amount unchanged.
                if (details.totalAmount > 0.0) {
                    orderDao.updateOrderSyncWithAmount(order.id, status.name, "SYNCED", canonicalReference, details.totalAmount)
                } else {
                    orderDao.updateOrderSync(order.id, status.name, "SYNCED", canonicalReference)
                }
                if (status == com.example.database.OrderStatus.INVOICED && details.items.isNotEmpty()) {
                    val invoiceNumber = details.invoiceNumber.ifBlank { order.orderNumber }
                    // For example, reference "R1" and invoice "INV7" give "LAN:R1:INV7". A blank
                    // invoice number is replaced by the order number first.
                    val documentId = "LAN:$reference:$invoiceNumber"
                    // Totals that differ by more than 0.009 count as changed, so 100.00 against
                    // 100.01 triggers the delete below. Only invoices still in RECEIVED are
                    // affected.
                    val existingLanInvoice = orderDao.getInvoiceForOrderOnce(order.id)
                    // Drop a still-pending LAN invoice whose document id or total no longer matches.
                    if (existingLanInvoice?.documentId?.startsWith("LAN:") == true &&
                        existingLanInvoice.status == "RECEIVED" &&
                        (existingLanInvoice.documentId != documentId ||
                            kotlin.math.abs(existingLanInvoice.totalAmount - details.totalAmount) > 0.009)
                    ) {
                        orderDao.deletePendingLanInvoices(order.id)
                    }
                    // The code treats -1 from insertInvoiceIfAbsent as a row that was already
                    // present, so the notification fires only on an invoice's first arrival.
                    val insertedInvoice = orderDao.insertInvoiceIfAbsent(MayaConnectInvoiceEntity(documentId, order.id, order.distributorId, documentId, invoiceNumber, details.invoiceDate, order.orderNumber, reference, details.totalAmount, "", status="RECEIVED"))
                    if (insertedInvoice != -1L) {
                        MayaConnectNotificationCenter.publish(
                            "Supplier invoice received",
                            "$invoiceNumber received for PO ${order.orderNumber}",
                            order.id
                        )
                    }
                    // Batch and expiry are trimmed, and an MRP that is not positive falls back to
                    // the invoiced rate.
                    val incoming = details.items.mapIndexed { index, item -> MayaInwardVerificationEntity(
                        id = inwardLineId(order.id, invoiceNumber, item, index), orderId = order.id, supplierId = order.distributorId,
                        invoiceNumber = invoiceNumber, productId = item.productId, productName = item.productName, orderedQty = item.orderedQty,
                        invoicedQty = item.invoicedQty, receivedQty = item.invoicedQty, invoicedRate = item.rate,
                        agreedRate = item.rate, discountPercent = item.discountPercent, discountAmount = item.discountAmount,
                        gstRate = item.gstRate, netAmount = item.netAmount, batchNumber = item.batchNumber.trim(),
                        expiryDate = item.expiryDate.trim(), mrp = item.mrp.takeIf { it > 0.0 } ?: item.rate,
                        freeQty = item.freeQty, billedQty = item.billedQty, isVerified = false)
                    }
                    // mergeInwards opens a nested withTransaction inside this one. If it throws
                    // because lines with decisions vanished, this order's writes roll back and the
                    // exception leaves refreshOrderStatuses, so later orders are not processed.
                    mergeInwards(order.id, incoming)
                } else if (status == com.example.database.OrderStatus.INVOICED) {
                    // An INVOICED status that arrives without lines falls back to seeding rows
                    // from the ordered items.
                    ensureInwardVerifications(order.id)
                }
            }
        }
        return orders.size
    }

    /**
     * Does nothing outside CLOUD mode or when the fetch fails. Each invoice gets its own
     * transaction, and invoices that match no local order are ignored.
     */
    private suspend fun syncIncomingCloudInvoices() {
        val settings = settingsRepository.settings.value
        if (settings.mode != MayaConnectMode.CLOUD) return
        val invoices = client.fetchCloudInvoices(settings).getOrNull() ?: return
        invoices.forEach { invoice ->
            db.withTransaction {
                val order = orderDao.findOrderForInvoice(invoice.sourceCloudDocumentId, invoice.sourcePoReference) ?: return@withTransaction
                // The invoice row is recorded before the final-state check, so a delivered or
                // cancelled order still keeps the document while its inward rows stay untouched.
                val insertedInvoice = orderDao.insertInvoiceIfAbsent(MayaConnectInvoiceEntity(invoice.documentId, order.id, order.distributorId,
                    invoice.invoiceId, invoice.invoiceNumber, invoice.invoiceDate, invoice.sourcePoReference,
                    invoice.sourceCloudDocumentId, invoice.totalAmount, invoice.contentSha256))
                if (order.status == "DELIVERED" || order.status == "CANCELLED") return@withTransaction
                val incoming = invoice.items.mapIndexed { index, item -> MayaInwardVerificationEntity(
                    id = inwardLineId(order.id, invoice.invoiceNumber, item, index), orderId = order.id, supplierId = order.distributorId,
                    invoiceNumber = invoice.invoiceNumber, productId = item.productId, productName = item.productName, orderedQty = item.orderedQty,
                    invoicedQty = item.invoicedQty, receivedQty = item.invoicedQty, invoicedRate = item.rate,
                    agreedRate = item.rate, discountPercent = item.discountPercent, discountAmount = item.discountAmount,
                    gstRate = item.gstRate, netAmount = item.netAmount, batchNumber = item.batchNumber,
                    expiryDate = item.expiryDate, mrp = item.mrp.takeIf { it > 0.0 } ?: item.rate,
                    freeQty = item.freeQty, billedQty = item.billedQty, isVerified = false)
                }
                mergeInwards(order.id, incoming)
                // Marks the order INVOICED at the invoice total and keeps its existing ERP
                // reference.
                orderDao.updateOrderSyncWithAmount(order.id, "INVOICED", "SYNCED", order.erpReferenceId, invoice.totalAmount)
                if (insertedInvoice != -1L) {
                    MayaConnectNotificationCenter.publish(
                        "Supplier invoice received",
                        "${invoice.invoiceNumber} received for PO ${order.orderNumber}",
                        order.id
                    )
                }
            }
        }
    }

    /**
     * On success the order takes the normalized remote status and reference, and its retry row is
     * deleted. On failure the delay in minutes is min(60, 2^min(attempts, 5)): attempts 0, 1, 2, 3
     * and 4 give 1, 2, 4, 8 and 16, and every later attempt gives 32.
     */
    private suspend fun sendQueued(orderId: String, json: String, orderNumber: String, attempts: Int): OrderSendResult {
        val settings = settingsRepository.settings.value
        val result = client.sendPurchaseOrder(settings, json) { host, port -> settingsRepository.updateHost(host, port) }
        return when (result) {
            is MayaConnectResult.Success -> {
                val status = normalizeStatus(result.status)
                orderDao.updateOrderSync(orderId, status.name, "SYNCED", result.referenceId)
                orderDao.deleteRetry(orderId)
                OrderSendResult(orderId, orderNumber, "SYNCED", result.message ?: "ERP ne order receive kar liya.", result.referenceId)
            }
            is MayaConnectResult.Failure -> {
                val next = attempts + 1
                val delayMinutes = minOf(60, 1 shl minOf(attempts, 5))
                // A failure sets both status and sync to FAILED. A non-retryable failure deletes
                // the retry row, so no further automatic sends happen for that order.
                orderDao.updateOrderSync(orderId, "FAILED", "FAILED", null)
                if (result.retryable) orderDao.upsertRetry(MayaConnectRetryEntity(orderId, json, next, System.currentTimeMillis(), System.currentTimeMillis() + delayMinutes * 60_000L, result.message))
                else orderDao.deleteRetry(orderId)
                OrderSendResult(orderId, orderNumber, "FAILED", result.message)
            }
        }
    }

    /**
     * Matching ignores case and surrounding spaces and treats spaces as underscores, so "
     * partially accepted" maps to PARTIALLY_ACCEPTED. Any unrecognized text maps to SUBMITTED.
     */
    private fun normalizeStatus(value: String): com.example.database.OrderStatus =
        when (value.trim().uppercase().replace(' ', '_')) {
            "ACCEPTED" -> com.example.database.OrderStatus.ACCEPTED
            "PARTIALLY_ACCEPTED" -> com.example.database.OrderStatus.PARTIALLY_ACCEPTED
            "DISPATCHED" -> com.example.database.OrderStatus.DISPATCHED
            "INVOICED" -> com.example.database.OrderStatus.INVOICED
            "DELIVERED" -> com.example.database.OrderStatus.DELIVERED
            else -> com.example.database.OrderStatus.SUBMITTED
        }
    suspend fun verifyInwardItem(item: MayaInwardVerificationEntity) { orderDao.updateInwardVerification(item) }
    suspend fun addInwardItem(item: MayaInwardVerificationEntity) { orderDao.insertSingleInwardVerification(item) }
    suspend fun deleteInwardItem(item: MayaInwardVerificationEntity) { orderDao.deleteSingleInwardVerification(item) }
    suspend fun updateInvoiceHeader(orderId: String, invoiceNumber: String, invoiceDate: String) {
        orderDao.updateInvoiceHeader(orderId, invoiceNumber, invoiceDate)
    }

    /**
     * Only rows with a received quantity above zero are considered. If any of them lacks a batch
     * or expiry, none is updated and the failure lists the product names. On success it returns
     * the number of rows marked verified.
     */
    suspend fun confirmAllAcceptedInwardItems(orderId: String): Result<Int> {
        val accepted = orderDao.getInwardVerificationsForOrderList(orderId).filter { it.receivedQty > 0 }
        if (accepted.isEmpty()) return Result.failure(Exception("Koi received item accept karne ke liye available nahi hai."))
        val missingTraceability = accepted.filter { it.batchNumber.isBlank() || it.expiryDate.isBlank() }
        if (missingTraceability.isNotEmpty()) return Result.failure(Exception("Batch number aur expiry har received item ke liye mandatory hain: ${missingTraceability.joinToString { it.productName }}"))
        // Rows with zero received quantity keep their current verified flag.
        accepted.forEach { orderDao.updateInwardVerification(it.copy(isVerified = true)) }
        return Result.success(accepted.size)
    }

    // Include batch and occurrence so two batches of one product cannot collapse
    // into a single review row.
    private fun inwardLineId(orderId: String, invoice: String, item: MayaConnectInvoicedItem, index: Int) =
        UUID.nameUUIDFromBytes(
            "$orderId|$invoice|${item.productId}|${item.batchNumber}|$index".toByteArray()
        ).toString()

    // Preserve the human acceptance decision while allowing supplier billing facts to change.
    private suspend fun mergeInwards(orderId: String, incoming: List<MayaInwardVerificationEntity>) {
        // For an existing line, the received quantity is capped at the new invoiced quantity, so
        // old 10 against newly invoiced 8 gives 8. The verified flag survives only when no
        // supplier billing field changed.
        db.withTransaction {
            // Orders that are already DELIVERED or CANCELLED are left exactly as they are.
            if (orderDao.getOrderById(orderId)?.status in setOf("DELIVERED", "CANCELLED")) return@withTransaction
            val existing = orderDao.getInwardVerificationsForOrderList(orderId).associateBy { it.id }
            val merged = incoming.map { fresh ->
                val old = existing[fresh.id] ?: return@map fresh
                val supplierChanged = old.invoicedQty != fresh.invoicedQty ||
                    old.invoicedRate != fresh.invoicedRate || old.gstRate != fresh.gstRate ||
                    old.discountPercent != fresh.discountPercent || old.freeQty != fresh.freeQty ||
                    old.netAmount != fresh.netAmount
                // Preserve the retailer's quantity, notes and existing batch/expiry.
                fresh.copy(receivedQty = minOf(old.receivedQty, fresh.invoicedQty),
                    // Keep the previously agreed rate rather than the invoice rate.
                    agreedRate = old.agreedRate,
                    batchNumber = old.batchNumber.ifBlank { fresh.batchNumber },
                    expiryDate = old.expiryDate.ifBlank { fresh.expiryDate },
                    isVerified = old.isVerified && !supplierChanged,
                    remarks = old.remarks)
            }
            // Existing lines missing from the new invoice may be dropped only if they are
            // unverified and their received quantity still equals the invoiced quantity.
            val incomingIds = incoming.map { it.id }.toSet()
            val removed = existing.values.filter { it.id !in incomingIds }
            if (removed.any { it.isVerified || it.receivedQty != it.invoicedQty }) {
                // Throwing here rolls back the transaction, so the previous rows stay in place.
                throw IllegalArgumentException("Supplier invoice lines changed. Review and clear previous inward decisions before refreshing.")
            }
            // The whole set is replaced, so rows absent from the merged list disappear.
            orderDao.deleteInwardVerifications(orderId)
            orderDao.insertInwardVerifications(merged)
        }
    }

    /**
     * Sends every queued decision. A success deletes the decision and marks the order SYNCED
     * without changing its status, while a failure stays queued for the next call. Settings are
     * re-read for each decision, and the return value is the number attempted.
     */
    suspend fun retryInvoiceDecisions(): Int = decisionMutex.withLock {
        val decisions = db.postingControlDao().decisions()
        decisions.forEach { decision ->
            val settings = settingsRepository.settings.value
            val result = client.acknowledgeCloudInvoice(settings, decision.documentId, decision.sourcePoReference, decision.accepted, decision.reason)
            if (result is MayaConnectResult.Success) db.withTransaction {
                db.postingControlDao().deleteDecision(decision.documentId)
                orderDao.getOrderById(decision.orderId)?.let { orderDao.updateOrderSync(it.id, it.status, "SYNCED", it.erpReferenceId) }
            }
        }
        decisions.size
    }

    /** Posts the accepted supplier lines as a purchase invoice, then queues the supplier acknowledgement. */
    suspend fun acceptAndInwardOrder(orderId: String): Result<String> {
        // The whole inward commits or rolls back as one unit. CancellationException is rethrown so
        // that coroutine cancellation is not turned into Result.failure, and every other exception
        // becomes a failed Result.
        return try {
            db.withTransaction {
                val order = requireNotNull(orderDao.getOrderById(orderId)) { "Order not found" }
                val invoice = requireNotNull(orderDao.getInvoiceForOrderOnce(orderId)) { "Supplier invoice missing" }
                // An existing posting for this document, or a DELIVERED order, ends the block
                // without changes. The call then still flushes decisions and reports success,
                // which makes a repeat call harmless.
                if (db.postingControlDao().posting(invoice.documentId) != null || order.status == "DELIVERED") return@withTransaction
                require(order.status in setOf("INVOICED", "DISPATCHED")) { "Supplier invoice is not ready for inward" }
                require(invoice.status != "REJECTED") { "Supplier invoice was rejected" }
                val allLines = orderDao.getInwardVerificationsForOrderList(orderId)
                // Lines with zero received quantity are left out of the posting but still count
                // against the exact-total check below.
                val verifications = allLines.filter { it.receivedQty > 0 }
                require(verifications.isNotEmpty()) { "No received items" }
                require(verifications.all { it.isVerified && it.batchNumber.isNotBlank() && it.expiryDate.isNotBlank() }) {
                    "Verify batch and expiry for every received item"
                }
                require(verifications.all { it.receivedQty <= it.invoicedQty && it.receivedQty > 0 && it.freeQty >= 0 }) {
                    "Received quantity exceeds supplier invoice"
                }
                val purchaseItems = verifications.map {
                    // With invoiced 12, free 2 and billedQty 0, billed is 10. Receiving 11 then
                    // posts quantity 10 with 1 free, while receiving 8 posts 8 with 0 free.
                    val billed = it.billedQty.takeIf { quantity -> quantity > 0 } ?: (it.invoicedQty - it.freeQty)
                    require(billed > 0) { "Invalid supplier billed quantity" }
                    val acceptedBilled = minOf(it.receivedQty, billed)
                    PurchaseItemState(
                        productId = it.productId,
                        productName = it.productName,
                        batchNumber = it.batchNumber.trim(), expiryDate = it.expiryDate.trim(),
                        quantity = acceptedBilled,
                        freeQuantity = (it.receivedQty - acceptedBilled).coerceAtLeast(0),
                        purchaseRate = it.invoicedRate, mrp = it.mrp, salesRate = it.mrp,
                        discountPercent = it.discountPercent, gstPercent = it.gstRate
                    )
                }
                val purchaseDate = PostingRules.documentDate(invoice.invoiceDate)
                // A full acceptance posts the supplier's invoice total; a partial inward
                // passes no manual total.
                val exactTotal = invoice.totalAmount.takeIf {
                    // For example, three lines all received in full pass the invoice total. One
                    // line with zero received, or one short line, passes null instead.
                    allLines.isNotEmpty() && allLines.size == verifications.size &&
                        verifications.all { item -> item.receivedQty == item.invoicedQty }
                }
                // Posting runs inside the same transaction, so a throw here also undoes the
                // invoice decision and the status change below.
                purchaseRepository.postPurchaseInvoice(
                    supplierId = order.distributorId,
                    invoiceNumber = invoice.invoiceNumber,
                    invoiceDate = purchaseDate,
                    purchaseType = "CREDIT",
                    items = purchaseItems,
                    billDiscount = 0.0,
                    authoritativeNetAmount = exactTotal,
                    sourceDocumentId = invoice.documentId
                )
                orderDao.updateInvoiceDecision(invoice.documentId, "ACCEPTED", System.currentTimeMillis(), "Accepted and inwarded by retailer")
                // Queues a positive acknowledgement with an empty reason for retryInvoiceDecisions
                // to deliver.
                db.postingControlDao().enqueue(InvoiceDecision(invoice.documentId, order.id, invoice.sourcePoReference, true, ""))
                // The order becomes DELIVERED with sync PENDING until the acknowledgement
                // succeeds.
                orderDao.updateOrderSync(orderId, "DELIVERED", "PENDING", order.erpReferenceId)
            }
            // The flush runs after commit. A decision that fails to send stays queued, and the
            // inward itself is already saved.
            retryInvoiceDecisions()
            Result.success("Order inward saved. Supplier acknowledgement will retry until synced.")
        } catch (error: CancellationException) { throw error } catch (error: Exception) { Result.failure(error) }
    }

    /**
     * Returns quietly when the order is missing. It throws when the order is delivered, the
     * invoice is absent or the invoice was already posted. Otherwise it marks the invoice
     * REJECTED, queues a negative decision with the reason, sets the order to CANCELLED pending
     * sync and then flushes. Errors reach the caller as exceptions, not as a Result.
     */
    suspend fun rejectEntireOrder(orderId: String, reason: String) {
        db.withTransaction {
            val order = orderDao.getOrderById(orderId) ?: return@withTransaction
            require(order.status != "DELIVERED") { "Delivered order cannot be rejected" }
            val invoice = requireNotNull(orderDao.getInvoiceForOrderOnce(orderId))
            require(db.postingControlDao().posting(invoice.documentId) == null) { "Failed requirement." }
            orderDao.updateInvoiceDecision(invoice.documentId, "REJECTED", System.currentTimeMillis(), reason)
            db.postingControlDao().enqueue(InvoiceDecision(invoice.documentId, order.id, invoice.sourcePoReference, false, reason))
            orderDao.updateOrderSync(orderId, "CANCELLED", "PENDING", order.erpReferenceId)
        }
        retryInvoiceDecisions()
    }
}
