/*
 * Stores and reads the product, supplier and customer master data by passing each call to one of
 * three DAOs. Read methods return Flows from the DAO, and write methods are suspend functions.
 * Archiving copies the entity with isActive set to false and writes it back, so the row stays in
 * the table. Catalog import goes through the items one at a time: it looks up a matching product,
 * copies in the ERP values that are set, and inserts a new "erp-" product when nothing matches.
 * The walk-in customer is found by a fixed id and is inserted whenever it is missing or inactive.
 */
package com.example.data

import com.example.database.CustomerDao
import com.example.database.CustomerEntity
import com.example.database.CustomerWithBalance
import com.example.database.ProductDao
import com.example.database.ProductEntity
import com.example.database.SupplierDao
import com.example.database.SupplierEntity
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/**
 * The repository keeps no state of its own beyond the three DAOs passed to its constructor, so
 * calls can come in any order.
 */
class MasterRepository(
    private val productDao: ProductDao,
    private val supplierDao: SupplierDao,
    private val customerDao: CustomerDao
) {
    // ======================================================================
    //  PRODUCTS
    // ======================================================================
    fun getActiveProducts(): Flow<List<ProductEntity>> = productDao.getAllActive()
    fun getScheduleH1Products(): Flow<List<ProductEntity>> = productDao.getScheduleH1Products()
    fun searchProducts(query: String): Flow<List<ProductEntity>> = productDao.search(query)
    fun findSubstitutes(composition: String, excludeId: String): Flow<List<ProductEntity>> =
        productDao.findSubstitutes(composition, excludeId)
    suspend fun getProductById(id: String): ProductEntity? = productDao.getProductById(id)
    /**
     * saveProduct goes through the DAO's upsert, while updateProduct and all the rate, archive and
     * import changes below go through update.
     */
    suspend fun saveProduct(product: ProductEntity) = productDao.upsert(product)
    /** Saves an edited product card. */
    suspend fun updateProduct(product: ProductEntity) = productDao.update(product)

    /** One-tap update of just the rate fields. Pass 0 (or negative) to keep the current value. */
    suspend fun updateProductRates(productId: String, purchaseRate: Double, mrp: Double = 0.0, salesRate: Double = 0.0) {
        // An unknown productId returns without writing anything and without raising an error.
        val existing = productDao.getProductById(productId) ?: return
        // Only positive arguments replace stored values. For example, with stored rates 10/20/18,
        // the call updateProductRates(id, 12.0) writes purchaseRate 12 and keeps mrp 20 and
        // salesRate 18, because both defaults are 0.
        val updated = existing.copy(
            purchaseRate = if (purchaseRate > 0) purchaseRate else existing.purchaseRate,
            mrp = if (mrp > 0) mrp else existing.mrp,
            salesRate = if (salesRate > 0) salesRate else existing.salesRate,
        )
        productDao.update(updated)
    }
    /** Soft-archive: marks the product inactive instead of deleting it. */
    suspend fun archiveProduct(product: ProductEntity) =
        productDao.update(product.copy(isActive = false))

    /**
     * Imports an ERP-sourced product catalog into the local product master.
     * Items are matched by SKU (stored as barcode), then by name, then by the id "erp-<sku>".
     * Matched products take the non-blank / positive ERP values and are reactivated;
     * unmatched items are inserted with an id prefixed by "erp-".
     */
    suspend fun importErpCatalog(items: List<MayaConnectCatalogItem>) {
        // An empty list returns before any DAO call is made.
        if (items.isEmpty()) return
        for (item in items) {
            // Lookups use the trimmed SKU and name. The stored name and shortName also come from
            // the trimmed name.
            val sku = item.sku.trim()
            val name = item.name.trim()
            // The barcode lookup runs only for a non-blank SKU, and the name lookup runs only when
            // that gives null. With a blank SKU and the name "Paracetamol", only getProductByName
            // is called.
            val existing = when {
                sku.isNotBlank() -> productDao.getProductByBarcode(sku)
                else -> null
            } ?: if (name.isNotBlank()) productDao.getProductByName(name) else null
            // When neither lookup finds a product, the id "erp-<sku>" is tried. This finds rows
            // that an earlier import created with that id.
            if (existing == null) {
                // Also check if an existing ERP row had no barcode but matching SKU
                val erpSkuMatch = if (sku.isNotBlank()) productDao.getProductById("erp-$sku") else null
                val target = erpSkuMatch
                if (target != null) {
                    // A blank ERP company keeps the stored brand unless the stored brand is
                    // exactly "Maya ERP", in which case the brand is cleared. ptr and pts both
                    // follow a positive purchaseRate. salesRate takes a positive MRP first, then a
                    // positive salesRate, then the stored value, so mrp 50 with salesRate 45
                    // stores 50.
                    productDao.update(target.copy(
                        name = name.ifBlank { target.name },
                        shortName = name.take(30).ifBlank { target.shortName },
                        barcode = sku.ifBlank { target.barcode },
                        hsnCode = item.hsnCode.ifBlank { target.hsnCode },
                        gstRate = if (item.gstRate > 0) item.gstRate else target.gstRate,
                        brand = item.company.ifBlank { target.brand.takeIf { b -> b != "Maya ERP" } ?: "" },
                        composition = item.composition.ifBlank { target.composition },
                        packSize = item.packSize.ifBlank { target.packSize },
                        mrp = if (item.mrp > 0) item.mrp else target.mrp,
                        purchaseRate = if (item.purchaseRate > 0) item.purchaseRate else target.purchaseRate,
                        ptr = if (item.purchaseRate > 0) item.purchaseRate else target.ptr,
                        pts = if (item.purchaseRate > 0) item.purchaseRate else target.pts,
                        salesRate = if (item.mrp > 0) item.mrp else if (item.salesRate > 0) item.salesRate else target.salesRate,
                        isActive = true,
                    ))
                } else {
                    // A blank SKU gets a random UUID, so the new row's id never clashes with
                    // another row. If the name is also blank, every later import of that item
                    // inserts another row, because neither lookup can match it.
                    val id = "erp-${sku.ifBlank { UUID.randomUUID().toString() }}"
                    // This path falls back to purchaseRate when MRP and salesRate are both zero or
                    // less. For example, 0/0/30 stores a selling price of 30. The merge path
                    // instead keeps the stored salesRate.
                    val sellingPrice = if (item.mrp > 0) item.mrp else if (item.salesRate > 0) item.salesRate else item.purchaseRate
                    // New rows have no manufacturer, category or unit and zero stock thresholds.
                    // Every other numeric field is copied from the item as it is, including zero
                    // values.
                    productDao.upsert(ProductEntity(
                        id = id,
                        name = name.ifBlank { "Product $sku" },
                        shortName = name.take(30).ifBlank { "Product" },
                        barcode = sku,
                        hsnCode = item.hsnCode,
                        gstRate = item.gstRate,
                        brand = item.company.ifBlank { "" },
                        composition = item.composition,
                        packSize = item.packSize,
                        mrp = item.mrp,
                        purchaseRate = item.purchaseRate,
                        ptr = item.purchaseRate,
                        pts = item.purchaseRate,
                        salesRate = sellingPrice,
                        manufacturerId = null, categoryId = null, unitId = null, minStock = 0, maxStock = 0, reorderLevel = 0,
                        isActive = true,
                    ))
                }
            } else {
                // This uses the same MRP-first rule as the "erp-" match, so MRP overrides the ERP
                // salesRate whenever it is positive.
                val sellingPrice = if (item.mrp > 0) item.mrp else if (item.salesRate > 0) item.salesRate else existing.salesRate
                // The merge copies only non-blank text and positive numbers, so blank or zero ERP
                // fields never overwrite stored data. isActive is set back to true, which brings
                // archived products back.
                val merged = existing.copy(
                    name = name.ifBlank { existing.name },
                    shortName = name.take(30).ifBlank { existing.shortName },
                    barcode = sku.ifBlank { existing.barcode },
                    hsnCode = item.hsnCode.ifBlank { existing.hsnCode },
                    gstRate = if (item.gstRate > 0) item.gstRate else existing.gstRate,
                    brand = item.company.ifBlank { existing.brand.takeIf { b -> b != "Maya ERP" } ?: "" },
                    composition = item.composition.ifBlank { existing.composition },
                    packSize = item.packSize.ifBlank { existing.packSize },
                    mrp = if (item.mrp > 0) item.mrp else existing.mrp,
                    purchaseRate = if (item.purchaseRate > 0) item.purchaseRate else existing.purchaseRate,
                    ptr = if (item.purchaseRate > 0) item.purchaseRate else existing.ptr,
                    pts = if (item.purchaseRate > 0) item.purchaseRate else existing.pts,
                    salesRate = sellingPrice,
                    isActive = true,
                )
                // The matched row is written back with update. Its id is kept, so the product
                // keeps any references that other records hold to it.
                productDao.update(merged)
            }
        }
    }

    // ======================================================================
    //  SUPPLIERS
    // ======================================================================
    fun getActiveSuppliers(): Flow<List<SupplierEntity>> = supplierDao.getAllActive()
    fun searchSuppliers(query: String): Flow<List<SupplierEntity>> = supplierDao.search(query)
    suspend fun getSupplierById(id: String): SupplierEntity? = supplierDao.getById(id)
    /**
     * New suppliers go through insert, while edits and archiving go through update.
     */
    suspend fun saveSupplier(supplier: SupplierEntity) = supplierDao.insert(supplier)
    suspend fun updateSupplier(supplier: SupplierEntity) = supplierDao.update(supplier)
    suspend fun archiveSupplier(supplier: SupplierEntity) =
        supplierDao.update(supplier.copy(isActive = false))

    // ======================================================================
    //  CUSTOMERS
    // ======================================================================
    fun getActiveCustomers(): Flow<List<CustomerEntity>> = customerDao.getAllActive()
    fun searchCustomers(query: String): Flow<List<CustomerEntity>> = customerDao.search(query)

    // Customers together with their outstanding balance.
    fun getCustomersWithBalance(): Flow<List<CustomerWithBalance>> =
        customerDao.getAllCustomersWithBalance()
    /**
     * The query string is passed to the DAO unchanged. Any matching or wildcard handling happens
     * in the DAO.
     */
    fun searchCustomersWithBalance(query: String): Flow<List<CustomerWithBalance>> =
        customerDao.searchCustomersWithBalance(query)
    /**
     * The Flow gives null while no customer has this id, and it updates as the row changes.
     */
    fun getCustomerByIdFlow(id: String): Flow<CustomerEntity?> = customerDao.getCustomerByIdFlow(id)

    suspend fun getCustomerById(id: String): CustomerEntity? = customerDao.getById(id)
    suspend fun saveCustomer(customer: CustomerEntity) = customerDao.insert(customer)
    /** Returns the active walk-in customer, inserting it when it is missing or inactive. */
    suspend fun getOrCreateWalkInCustomer(): CustomerEntity {
        // The walk-in customer is found only by this fixed id. archiveCustomer checks for the same
        // id.
        val existing = customerDao.getById("system-walk-in-customer")
        if (existing != null && existing.isActive) return existing
        // The method returns the object built by CustomerEntity.walkIn(), not a row read back
        // after the insert. Any stored values in an inactive row are therefore taken from walkIn()
        // in the return value.
        val walkIn = CustomerEntity.walkIn()
        customerDao.insert(walkIn)
        return walkIn
    }
    suspend fun updateCustomer(customer: CustomerEntity) = customerDao.update(customer)
    /** Soft-archive: marks the customer inactive instead of deleting it. */
    suspend fun archiveCustomer(customer: CustomerEntity) {
        if (customer.id == "system-walk-in-customer") return  // system party cannot be archived
        // Every other customer keeps its row and is only marked inactive.
        customerDao.update(customer.copy(isActive = false))
    }
}
