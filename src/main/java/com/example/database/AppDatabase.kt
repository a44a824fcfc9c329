/*
 * Declares the app's Room database: the entity classes that define its tables, and one abstract
 * accessor per DAO that Room's generated subclass implements. Callers get a DAO from a built
 * AppDatabase instance and run all queries through it; exportSchema set to false means no schema
 * file is written at build time.
 */
package com.example.database

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The schema is version 18, as AppDatabase_Impl builds and validates it; older files are moved to it
 * by the migrations that Graph.openDatabase adds. Adding, removing or changing an entity alters the
 * schema and needs a version bump.
 */
@Database(
    entities = [
        DocumentSequence::class, InwardPosting::class, InvoiceDecision::class, InvoiceSequenceEntity::class,
        CompanyEntity::class, UserEntity::class, ProductEntity::class, SupplierEntity::class, CustomerEntity::class,
        ManufacturerEntity::class, CategoryEntity::class, TaxEntity::class, UnitEntity::class, PaymentModeEntity::class,
        BatchEntity::class, StockLedgerEntity::class, PurchaseInvoiceEntity::class, PurchaseItemEntity::class,
        SupplierLedgerEntity::class, SalesInvoiceEntity::class, SalesItemEntity::class, CustomerLedgerEntity::class,
        DistributorOrderEntity::class, DistributorOrderItemEntity::class, MayaInwardVerificationEntity::class,
        MayaCollectReceiptEntity::class, SyncQueueEntity::class, AuditLogEntity::class, MayaConnectRetryEntity::class,
        MayaConnectInvoiceEntity::class, SalesReturnEntity::class, SalesReturnItemEntity::class,
        PurchaseReturnEntity::class, PurchaseReturnItemEntity::class, CustomerDemandEntity::class,
        DoctorEntity::class, H1RegisterEntity::class
    ],
    version = 18,
    exportSchema = false
)
/**
 * Must stay abstract, because Room supplies the concrete class that wires each accessor to its DAO
 * implementation.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun inventoryDao(): InventoryDao
    abstract fun userDao(): UserDao
    abstract fun productDao(): ProductDao
    abstract fun customerDao(): CustomerDao
    abstract fun supplierDao(): SupplierDao
    abstract fun orderDao(): OrderDao
    abstract fun salesDao(): SalesDao
    abstract fun purchaseDao(): PurchaseDao
    abstract fun returnDao(): ReturnDao
    abstract fun shortageDao(): ShortageDao
    abstract fun miscMasterDao(): MiscMasterDao
    abstract fun h1RegisterDao(): H1RegisterDao
    abstract fun reportDao(): ReportDao
    abstract fun postingControlDao(): PostingControlDao
    abstract fun collectDao(): CollectDao
    abstract fun companyDao(): CompanyDao
    abstract fun doctorDao(): DoctorDao
    /**
     * Returns the DAO whose flows read the sales, purchase, return, customer and supplier tables;
     * those tables must keep the column names its SQL uses.
     */
    abstract fun analyticsDao(): AnalyticsDao
}
