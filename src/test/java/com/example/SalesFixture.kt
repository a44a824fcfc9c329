package com.example

import com.example.data.H1RegisterRepository
import com.example.data.ReportRepository
import com.example.data.SalesRepository
import com.example.database.CustomerEntity
import com.example.database.ProductEntity
import com.example.ui.screens.sales.SalesViewModel
import kotlinx.coroutines.runBlocking

/** Repositories of this branch built as Graph builds them, plus the stock and sales steps the screens take. */
val TestDb.salesRepository get() = SalesRepository(db.salesDao(), db.inventoryDao(), db)
val TestDb.reportRepository get() = ReportRepository(db.reportDao(), db.salesDao(), db.purchaseDao())
val TestDb.h1RegisterRepository get() = H1RegisterRepository(db.h1RegisterDao())

val asha = CustomerEntity("c1", "Asha", "9876543210", "Addr", "", 5000.0, 30, 0.0)

/** Product [productId] with an opening-stock batch; returns the batch id. */
fun TestDb.stockedBatch(productId: String, batch: String, qty: Int, expiry: String = "12/2099", h1: Boolean = false, reorder: Int = 0): String = runBlocking {
    masterRepository.saveProduct(ProductEntity(productId, "Med $productId", productId, productId, "3004", 12.0, null, "Brand", "Salt", null, null, "10x10", 100.0, 0.0, 0.0, 60.0, 90.0, 0, 0, reorder, isScheduleH1 = h1))
    inventoryRepository.addOpeningStock(productId, batch, "01/2024", expiry, 100.0, 60.0, 90.0, qty, 0)
    db.inventoryDao().getBatchByNumber(productId, batch)!!.id
}

fun TestDb.available(batchId: String) = runBlocking { db.inventoryDao().availableQuantity(batchId) }

/** A sales screen opened afresh: its view model once the walk-in customer is selected. */
fun TestDb.salesScreen() = SalesViewModel(salesRepository, masterRepository, inventoryRepository, companyRepository, doctorRepository, h1RegisterRepository)
    .also { vm -> vm.selectedCustomer.await { it != null } }

fun SalesViewModel.add(productId: String, batchId: String, qty: Int, doctorId: String? = null, rx: String = "") =
    addCartItem(productId, batchId, qty, mrp = 100.0, rate = 90.0, discountPercent = 0.0, gst = 12.0, h1DoctorId = doctorId, h1PrescriptionNo = rx)

/** Posts the cart; null on success, else the message the screen shows. */
fun SalesViewModel.post(): String? {
    var result: String? = null
    postInvoice(onError = { result = it }) { result = "" }
    return awaitMain { result }.ifEmpty { null }
}
