package com.example.database

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * AutoMigration reads the exported schema files, so exportSchema must stay true and each version's
 * schema file must be kept. Only the 1→2, 2→3 and 3→4 steps are declared here. Adding, removing or
 * changing an entity alters the schema and needs a version bump.
 */
@Database(
    entities = [
        GroupEntity::class, ManufacturerEntity::class, UnitEntity::class, SalesManEntity::class,
        WarehouseEntity::class, RackEntity::class, TaxAccountEntity::class, DoctorEntity::class,
        ProductEntity::class, CustomerEntity::class, SupplierEntity::class, EmployeeEntity::class,
        OrderEntity::class, OrderItemEntity::class,
        SalesInvoiceEntity::class, SalesInvoiceItemEntity::class, SalesPaymentEntity::class,
        PurchaseInvoiceEntity::class, PurchaseInvoiceItemEntity::class, PurchasePaymentEntity::class,
        SalesReturnEntity::class, SalesReturnItemEntity::class, PurchaseReturnEntity::class, PurchaseReturnItemEntity::class,
        CustomerLedgerEntity::class, SupplierLedgerEntity::class, CollectEntity::class, BankBookEntity::class,
        AppUserSession::class,
        CompanyEntity::class, CounterDetailEntity::class, FinancialYearEntity::class, InvoiceNumberSettingEntity::class,
        StockAlertSettingsEntity::class,
        H1StockRegisterEntity::class,
        StoreSettingsEntity::class,
        PostingJournalEntity::class,
        AuditLogEntity::class,
        BankMasterEntity::class,
        DebitNoteEntity::class, CreditNoteEntity::class,
        DayBookEntryEntity::class, PaymentLedgerEntity::class
    ],
    version = 8,
    autoMigrations = [
        AutoMigration(from = 1, to = 2),
        AutoMigration(from = 2, to = 3),
        AutoMigration(from = 3, to = 4)
    ],
    exportSchema = true
)
/**
 * Room supplies the implementation of this class and of each DAO accessor. One instance serves all
 * the DAOs below.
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
    abstract fun analyticsDao(): AnalyticsDao
}
