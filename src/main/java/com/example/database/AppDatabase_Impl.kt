/*
 * Defines the Room database that owns the app's local SQLite store of master data, stock,
 * purchase, sales, return, ledger, order and register tables. Room drives it through the delegate
 * built in createOpenDelegate, which creates every table and index on a new file, drops them for a
 * rebuild, turns on foreign keys and starts change tracking on each open, and compares the live
 * schema with the expected one after migrations. createInvalidationTracker and clearAllTables name
 * the same tables that createAllTables creates, so adding or renaming a table means updating the
 * create, drop and validation code and both of those lists together. Each DAO is built lazily from
 * this instance and returned by a one-line accessor at the end of the class.
 */
package com.example.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

/** Kotlin can't name the file facade androidx.sqlite.SQLite, so its execSQL is reached here. */
private object SQLite {
    /**
     * Forwards to the SQLiteConnection.execSQL extension, so each schema statement below reads as
     * SQLite.execSQL(connection, sql) and runs on whatever connection Room passes in. Nothing here
     * catches a failure, so a bad statement ends the create, drop or open step that called it.
     */
    fun execSQL(connection: SQLiteConnection, sql: String) = connection.execSQL(sql)
}

/**
 * Suppresses the listed compiler warnings for the whole class, including those about the
 * underscore-prefixed local and member names used throughout; this has no effect at run time.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "FunctionName", "LocalVariableName", "RedundantVisibilityModifier")
public class AppDatabase_Impl : AppDatabase() {
    /**
     * Each DAO field follows this pattern: the implementation is built on the first call to its
     * accessor, not when the database object is created. Kotlin's lazy synchronizes initialization
     * by default, so two threads making the first call at the same moment still get a single
     * instance. The implementation receives this database as its only constructor argument.
     */
    private val _postingControlDao: Lazy<PostingControlDao> = lazy {
      PostingControlDao_Impl(this)
    }

    /**
     * Same lazy holder as the one above; the company DAO object exists only after companyDao() is
     * first called.
     */
    private val _companyDao: Lazy<CompanyDao> = lazy {
      CompanyDao_Impl(this)
    }

    private val _userDao: Lazy<UserDao> = lazy {
      UserDao_Impl(this)
    }

    /**
     * The product DAO is built on demand like the others. Products is the table that most foreign
     * keys point to, but that affects only the schema and not when this object is built.
     */
    private val _productDao: Lazy<ProductDao> = lazy {
      ProductDao_Impl(this)
    }

    private val _supplierDao: Lazy<SupplierDao> = lazy {
      SupplierDao_Impl(this)
    }

    private val _customerDao: Lazy<CustomerDao> = lazy {
      CustomerDao_Impl(this)
    }

    private val _miscMasterDao: Lazy<MiscMasterDao> = lazy {
      MiscMasterDao_Impl(this)
    }

    private val _inventoryDao: Lazy<InventoryDao> = lazy {
      InventoryDao_Impl(this)
    }

    private val _purchaseDao: Lazy<PurchaseDao> = lazy {
      PurchaseDao_Impl(this)
    }

    /**
     * The sales DAO holder; like every holder here it keeps its instance for as long as this
     * database object lives, because lazy never resets.
     */
    private val _salesDao: Lazy<SalesDao> = lazy {
      SalesDao_Impl(this)
    }

    private val _returnDao: Lazy<ReturnDao> = lazy {
      ReturnDao_Impl(this)
    }

    private val _shortageDao: Lazy<ShortageDao> = lazy {
      ShortageDao_Impl(this)
    }

    private val _reportDao: Lazy<ReportDao> = lazy {
      ReportDao_Impl(this)
    }

    private val _analyticsDao: Lazy<AnalyticsDao> = lazy {
      AnalyticsDao_Impl(this)
    }

    private val _orderDao: Lazy<OrderDao> = lazy {
      OrderDao_Impl(this)
    }

    private val _collectDao: Lazy<CollectDao> = lazy {
      CollectDao_Impl(this)
    }

    private val _doctorDao: Lazy<DoctorDao> = lazy {
      DoctorDao_Impl(this)
    }

    /**
     * Last DAO holder. Each holder has a matching accessor at the end of the class that returns
     * .value, and a matching entry in getRequiredTypeConverterClasses, so adding a DAO means
     * adding all three.
     */
    private val _h1RegisterDao: Lazy<H1RegisterDao> = lazy {
      H1RegisterDao_Impl(this)
    }

    /**
     * Returns the object Room uses to build, drop, open and check the schema. Room asks for it
     * while initializing the database and then calls its hooks as the file's state requires:
     * createAllTables for a new file, onPreMigrate and onPostMigrate around migrations,
     * onValidateSchema to confirm the result, and onOpen on every open.
     */
    protected override fun createOpenDelegate(): RoomOpenDelegate {
      // The first argument is the schema version, 18; a file at a lower version goes through
      // migrations before it is accepted. The second string has to match the value that
      // createAllTables writes into room_master_table, and Room compares it with the stored value
      // on later opens. The third is an alternative hash that Room also accepts when it makes that
      // comparison.
      val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(18, "e8dc360ab4604aa89f5da79539f02b88", "308790deda6314dbb7f594b6c9814a21") {
        // Runs when Room creates a fresh database. Every statement uses IF NOT EXISTS, so running
        // it again on a partly built file adds only what is missing and leaves existing tables and
        // rows alone. Each index is created after the table it names, and the products, suppliers
        // and customers tables come before the tables whose foreign keys point at them.
        public override fun createAllTables(connection: SQLiteConnection) {
          // Keyed by name, so each name has exactly one row with one integer value. An insert that
          // repeats an existing name hits the primary key instead of adding a second row.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `document_sequences` (`name` TEXT NOT NULL, `value` INTEGER NOT NULL, PRIMARY KEY(`name`))")
          // documentId is the primary key, so each document maps to one purchaseId. The unique
          // index created next also stops two documents from mapping to the same purchaseId, which
          // makes the link one-to-one in both directions.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `inward_postings` (`documentId` TEXT NOT NULL, `purchaseId` TEXT NOT NULL, PRIMARY KEY(`documentId`))")
          // Unique, so a second row with purchaseId P1 under a different documentId fails with a
          // constraint error unless the insert names a conflict strategy. There is no foreign key,
          // so P1 is never checked against purchase_invoices.
          SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_inward_postings_purchaseId` ON `inward_postings` (`purchaseId`)")
          // One row per documentId, and all six columns are required. orderId has no foreign key
          // to distributor_orders, so a decision row stays in place if the order is deleted.
          // accepted and createdAt are stored as INTEGER.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `invoice_decisions` (`documentId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `sourcePoReference` TEXT NOT NULL, `accepted` INTEGER NOT NULL, `reason` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`documentId`))")
          // Keyed by a numeric id instead of the text name used by document_sequences; both
          // columns are required INTEGERs.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `invoice_sequence` (`id` INTEGER NOT NULL, `value` INTEGER NOT NULL, PRIMARY KEY(`id`))")
          // Every column is NOT NULL with no default, so each insert must supply all of them.
          // invoiceStartingNumber and decimalPlaces are the only INTEGER columns; dates such as
          // financialYearStart are stored as TEXT.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `companies` (`id` TEXT NOT NULL, `businessName` TEXT NOT NULL, `tradeName` TEXT NOT NULL, `ownerName` TEXT NOT NULL, `address` TEXT NOT NULL, `state` TEXT NOT NULL, `pinCode` TEXT NOT NULL, `mobile` TEXT NOT NULL, `email` TEXT NOT NULL, `gstin` TEXT NOT NULL, `drugLicenseNumber` TEXT NOT NULL, `financialYearStart` TEXT NOT NULL, `financialYearEnd` TEXT NOT NULL, `invoicePrefix` TEXT NOT NULL, `invoiceStartingNumber` INTEGER NOT NULL, `currency` TEXT NOT NULL, `decimalPlaces` INTEGER NOT NULL, `businessType` TEXT NOT NULL, PRIMARY KEY(`id`))")
          // Four required TEXT columns with id as the only key. There is no index on name or role,
          // so queries that filter on either scan the whole table.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `users` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `pin` TEXT NOT NULL, `role` TEXT NOT NULL, PRIMARY KEY(`id`))")
          // Only manufacturerId, categoryId and unitId may be NULL, and none has a foreign key, so
          // they can hold ids that do not appear in manufacturers, categories or units. products
          // is the parent of batches, stock_ledger and every item table, so deleting a product is
          // governed by those tables' ON DELETE rules.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `products` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `shortName` TEXT NOT NULL, `barcode` TEXT NOT NULL, `hsnCode` TEXT NOT NULL, `gstRate` REAL NOT NULL, `manufacturerId` TEXT, `brand` TEXT NOT NULL, `composition` TEXT NOT NULL, `categoryId` TEXT, `unitId` TEXT, `packSize` TEXT NOT NULL, `mrp` REAL NOT NULL, `ptr` REAL NOT NULL, `pts` REAL NOT NULL, `purchaseRate` REAL NOT NULL, `salesRate` REAL NOT NULL, `minStock` INTEGER NOT NULL, `maxStock` INTEGER NOT NULL, `reorderLevel` INTEGER NOT NULL, `isActive` INTEGER NOT NULL, `isScheduleH1` INTEGER NOT NULL, PRIMARY KEY(`id`))")
          // Parent of purchase_invoices, supplier_ledger, distributor_orders and purchase_returns,
          // all with ON DELETE RESTRICT, so a supplier with any row in one of them cannot be
          // deleted. mayaConnectId is required and has no default.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `suppliers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `gstin` TEXT NOT NULL, `address` TEXT NOT NULL, `state` TEXT NOT NULL, `mobile` TEXT NOT NULL, `email` TEXT NOT NULL, `creditDays` INTEGER NOT NULL, `openingBalance` REAL NOT NULL, `drugLicense` TEXT NOT NULL, `contactPerson` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `mayaConnectId` TEXT NOT NULL, PRIMARY KEY(`id`))")
          // Referenced with ON DELETE RESTRICT by sales_invoices, customer_ledger,
          // maya_collect_receipts and sales_returns. creditLimit and openingBalance are REAL, so
          // amounts are stored as binary floating point.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `customers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `mobile` TEXT NOT NULL, `address` TEXT NOT NULL, `gstin` TEXT NOT NULL, `creditLimit` REAL NOT NULL, `creditDays` INTEGER NOT NULL, `openingBalance` REAL NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
          // manufacturers, categories, taxes, units and payment_modes are standalone lookup tables
          // with a required isActive INTEGER. No foreign key points at them, so deleting a row
          // here never cascades and is never blocked.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `manufacturers` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `categories` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
          // rate is a required REAL. Nothing links this table to products.gstRate, which holds its
          // own value.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `taxes` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `rate` REAL NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
          // units needs both name and shortName on every row.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `units` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `shortName` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `payment_modes` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`))")
          // Each batch belongs to one product. ON DELETE CASCADE removes a product's batches when
          // the product row is deleted, but only while foreign keys are enabled, which onOpen
          // does. Dates are TEXT, so comparing expiryDate values orders them as strings.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `batches` (`id` TEXT NOT NULL, `productId` TEXT NOT NULL, `batchNumber` TEXT NOT NULL, `manufacturingDate` TEXT NOT NULL, `expiryDate` TEXT NOT NULL, `mrp` REAL NOT NULL, `purchaseRate` REAL NOT NULL, `salesRate` REAL NOT NULL, `supplierReference` TEXT NOT NULL, `isActive` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`productId`) REFERENCES `products`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
          // Non-unique index on the foreign-key column. It speeds up looking up a product's
          // batches, and it lets SQLite find child rows without a full scan when a product delete
          // cascades.
          SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_batches_productId` ON `batches` (`productId`)")
          // Has two cascading parents: deleting a batch, or the product that owns it, deletes the
          // matching ledger rows. referenceId is the only nullable column, so a movement can be
          // recorded without a source document. quantity and freeQuantity are separate required
          // integers.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `stock_ledger` (`id` TEXT NOT NULL, `productId` TEXT NOT NULL, `batchId` TEXT NOT NULL, `movementType` TEXT NOT NULL, `transactionDate` INTEGER NOT NULL, `referenceId` TEXT, `quantity` INTEGER NOT NULL, `freeQuantity` INTEGER NOT NULL, `remarks` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`productId`) REFERENCES `products`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`batchId`) REFERENCES `batches`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
          // These two indexes cover the two foreign keys, so cascades from products and from
          // batches find their ledger rows without scanning the table.
          SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_ledger_productId` ON `stock_ledger` (`productId`)")
          SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_stock_ledger_batchId` ON `stock_ledger` (`batchId`)")
          // RESTRICT on supplierId means that deleting a supplier who still has invoices fails at
          // once. RESTRICT is checked immediately, not at commit, even inside a transaction.
          // invoiceNumber has no unique index, so the same number can appear more than once.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `purchase_invoices` (`id` TEXT NOT NULL, `supplierId` TEXT NOT NULL, `invoiceNumber` TEXT NOT NULL, `invoiceDate` INTEGER NOT NULL, `purchaseType` TEXT NOT NULL, `subTotal` REAL NOT NULL, `billDiscount` REAL NOT NULL, `taxAmount` REAL NOT NULL, `roundOff` REAL NOT NULL, `netAmount` REAL NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`supplierId`) REFERENCES `suppliers`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // Deleting an invoice removes its items through CASCADE, while RESTRICT on productId
          // blocks deleting any product that appears in an item. Example: product P has one batch
          // and one purchase item; deleting P fails on the RESTRICT, so the cascade to P's batch
          // never runs. The batch is recorded only as batchNumber and expiryDate text, with no
          // link to a batches row.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `purchase_items` (`id` TEXT NOT NULL, `invoiceId` TEXT NOT NULL, `productId` TEXT NOT NULL, `batchNumber` TEXT NOT NULL, `expiryDate` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `freeQuantity` INTEGER NOT NULL, `purchaseRate` REAL NOT NULL, `mrp` REAL NOT NULL, `salesRate` REAL NOT NULL, `discountPercent` REAL NOT NULL, `gstPercent` REAL NOT NULL, `netAmount` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`invoiceId`) REFERENCES `purchase_invoices`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`productId`) REFERENCES `products`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // Each entry has separate REAL debit and credit columns. referenceId is required here,
          // unlike in stock_ledger, and a supplier cannot be deleted while any entry refers to it.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `supplier_ledger` (`id` TEXT NOT NULL, `supplierId` TEXT NOT NULL, `date` INTEGER NOT NULL, `type` TEXT NOT NULL, `referenceId` TEXT NOT NULL, `debit` REAL NOT NULL, `credit` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`supplierId`) REFERENCES `suppliers`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // invoiceNumberKey is the only nullable column and defaults to NULL. SQLite treats NULLs
          // as distinct in a unique index, so the index created next limits only rows that set a
          // key. Example: two rows with a NULL key can coexist, but two rows both keyed S-1
          // conflict.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sales_invoices` (`id` TEXT NOT NULL, `customerId` TEXT NOT NULL, `invoiceNumber` TEXT NOT NULL, `invoiceDate` INTEGER NOT NULL, `salesType` TEXT NOT NULL, `subTotal` REAL NOT NULL, `billDiscount` REAL NOT NULL, `taxAmount` REAL NOT NULL, `roundOff` REAL NOT NULL, `netAmount` REAL NOT NULL, `status` TEXT NOT NULL, `invoiceNumberKey` TEXT DEFAULT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`customerId`) REFERENCES `customers`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // invoiceNumber itself has no constraint, so duplicate invoice numbers are rejected only
          // through the value stored in invoiceNumberKey.
          SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_sales_invoices_invoiceNumberKey` ON `sales_invoices` (`invoiceNumberKey`)")
          // Has three parents. Deleting an invoice cascades to its items, while products and
          // batches use RESTRICT, so a batch that appears on any sale cannot be deleted, and
          // neither can its product. h1DoctorId and h1PrescriptionDate may be NULL, but
          // h1PrescriptionNo and h1PrescriptionPhotoUri are NOT NULL with no default, so every
          // insert must supply them. costPerUnit defaults to 0.0 when an insert leaves it out.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sales_items` (`id` TEXT NOT NULL, `invoiceId` TEXT NOT NULL, `productId` TEXT NOT NULL, `batchId` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `freeQuantity` INTEGER NOT NULL, `mrp` REAL NOT NULL, `salesRate` REAL NOT NULL, `discountPercent` REAL NOT NULL, `gstPercent` REAL NOT NULL, `netAmount` REAL NOT NULL, `h1DoctorId` TEXT, `h1PrescriptionNo` TEXT NOT NULL, `h1PrescriptionDate` INTEGER, `h1PrescriptionPhotoUri` TEXT NOT NULL, `costPerUnit` REAL NOT NULL DEFAULT 0.0, PRIMARY KEY(`id`), FOREIGN KEY(`invoiceId`) REFERENCES `sales_invoices`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`productId`) REFERENCES `products`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`batchId`) REFERENCES `batches`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // Same shape as supplier_ledger but points at customers, with RESTRICT, so a customer
          // with ledger entries cannot be deleted.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `customer_ledger` (`id` TEXT NOT NULL, `customerId` TEXT NOT NULL, `date` INTEGER NOT NULL, `type` TEXT NOT NULL, `referenceId` TEXT NOT NULL, `debit` REAL NOT NULL, `credit` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`customerId`) REFERENCES `customers`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // distributorId points at suppliers, with RESTRICT; there is no separate distributors
          // table. expectedDeliveryDate and erpReferenceId may be NULL, while syncStatus is
          // required text.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `distributor_orders` (`id` TEXT NOT NULL, `orderNumber` TEXT NOT NULL, `distributorId` TEXT NOT NULL, `orderDate` INTEGER NOT NULL, `totalAmount` REAL NOT NULL, `status` TEXT NOT NULL, `expectedDeliveryDate` INTEGER, `remarks` TEXT NOT NULL, `syncStatus` TEXT NOT NULL, `erpReferenceId` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`distributorId`) REFERENCES `suppliers`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // Items are deleted along with their order through CASCADE, and RESTRICT on productId
          // keeps a product that appears on an order from being deleted. scheme is required text.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `distributor_order_items` (`id` TEXT NOT NULL, `orderId` TEXT NOT NULL, `productId` TEXT NOT NULL, `orderedQuantity` INTEGER NOT NULL, `estimatedRate` REAL NOT NULL, `scheme` TEXT NOT NULL, `netAmount` REAL NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`orderId`) REFERENCES `distributor_orders`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`productId`) REFERENCES `products`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // Has no foreign keys, so orderId, supplierId and productId are not checked against
          // other tables, and rows survive deletions there. freeQty and billedQty are the only
          // columns with a default (0), so an insert that omits them stores 0. Validation expects
          // those defaults as well.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `maya_inward_verifications` (`id` TEXT NOT NULL, `orderId` TEXT NOT NULL, `supplierId` TEXT NOT NULL, `invoiceNumber` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `orderedQty` INTEGER NOT NULL, `invoicedQty` INTEGER NOT NULL, `receivedQty` INTEGER NOT NULL, `invoicedRate` REAL NOT NULL, `agreedRate` REAL NOT NULL, `discountPercent` REAL NOT NULL, `discountAmount` REAL NOT NULL, `gstRate` REAL NOT NULL, `netAmount` REAL NOT NULL, `batchNumber` TEXT NOT NULL, `expiryDate` TEXT NOT NULL, `mrp` REAL NOT NULL, `freeQty` INTEGER NOT NULL DEFAULT 0, `billedQty` INTEGER NOT NULL DEFAULT 0, `isVerified` INTEGER NOT NULL, `remarks` TEXT NOT NULL, PRIMARY KEY(`id`))")
          // customerId uses RESTRICT against customers. receiptNumber has no unique index.
          // syncState is text and isReconciled is a required INTEGER.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `maya_collect_receipts` (`id` TEXT NOT NULL, `customerId` TEXT NOT NULL, `receiptNumber` TEXT NOT NULL, `collectionDate` INTEGER NOT NULL, `amount` REAL NOT NULL, `paymentMode` TEXT NOT NULL, `collectorName` TEXT NOT NULL, `collectorId` TEXT NOT NULL, `referenceNotes` TEXT NOT NULL, `syncState` TEXT NOT NULL, `isReconciled` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`customerId`) REFERENCES `customers`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // Standalone table with no foreign keys. errorMessage is the only nullable column, and
          // retryCount is a required integer. No index covers syncState or createdAt, so selecting
          // rows by either scans the table.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sync_queue` (`id` TEXT NOT NULL, `entityType` TEXT NOT NULL, `entityId` TEXT NOT NULL, `action` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `syncState` TEXT NOT NULL, `retryCount` INTEGER NOT NULL, `errorMessage` TEXT, PRIMARY KEY(`id`))")
          // Every column is required and there are no foreign keys, so a log row stays when
          // whatever targetId names is deleted or changed.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `audit_logs` (`id` TEXT NOT NULL, `module` TEXT NOT NULL, `action` TEXT NOT NULL, `targetId` TEXT NOT NULL, `summary` TEXT NOT NULL, `performedBy` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
          // Keyed by orderId, so an order has at most one row here, and a second insert for the
          // same order conflicts unless it replaces the first. lastAttemptAt may be NULL, but
          // nextAttemptAt must always be set.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `maya_connect_retry_queue` (`orderId` TEXT NOT NULL, `payloadJson` TEXT NOT NULL, `attemptCount` INTEGER NOT NULL, `lastAttemptAt` INTEGER, `nextAttemptAt` INTEGER NOT NULL, `lastError` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`orderId`))")
          // Keyed by documentId. sourceCloudDocumentId and decidedAt are nullable and every other
          // column is required. invoiceDate is TEXT here, while the other invoice tables store
          // dates as INTEGER.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `maya_connect_invoices` (`documentId` TEXT NOT NULL, `orderId` TEXT NOT NULL, `supplierId` TEXT NOT NULL, `invoiceId` TEXT NOT NULL, `invoiceNumber` TEXT NOT NULL, `invoiceDate` TEXT NOT NULL, `sourcePoReference` TEXT NOT NULL, `sourceCloudDocumentId` TEXT, `totalAmount` REAL NOT NULL, `contentSha256` TEXT NOT NULL, `status` TEXT NOT NULL, `receivedAt` INTEGER NOT NULL, `decidedAt` INTEGER, `decisionReason` TEXT NOT NULL, PRIMARY KEY(`documentId`))")
          // Composite unique index: an invoiceNumber can repeat under different orders, but a
          // second document with the same orderId and invoiceNumber pair is rejected. Example:
          // (O1, INV-5) and (O2, INV-5) can coexist, but a new documentId carrying (O1, INV-5)
          // fails.
          SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_maya_connect_invoices_orderId_invoiceNumber` ON `maya_connect_invoices` (`orderId`, `invoiceNumber`)")
          // Uses the same nullable-key pattern as sales_invoices: returnNumberKey defaults to NULL
          // and must be unique only when set. originalInvoiceNumber is plain text, so a return is
          // not tied to any sales_invoices row by the schema.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sales_returns` (`id` TEXT NOT NULL, `customerId` TEXT NOT NULL, `returnNumber` TEXT NOT NULL, `returnDate` INTEGER NOT NULL, `originalInvoiceNumber` TEXT NOT NULL, `returnType` TEXT NOT NULL, `subTotal` REAL NOT NULL, `taxAmount` REAL NOT NULL, `roundOff` REAL NOT NULL, `netAmount` REAL NOT NULL, `remarks` TEXT NOT NULL, `status` TEXT NOT NULL, `returnNumberKey` TEXT DEFAULT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`customerId`) REFERENCES `customers`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // Unique on the nullable key. Rows whose key is NULL never conflict with each other.
          SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_sales_returns_returnNumberKey` ON `sales_returns` (`returnNumberKey`)")
          // Indexes the customerId foreign key, so checking whether a customer still has returns
          // does not scan the table.
          SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sales_returns_customerId` ON `sales_returns` (`customerId`)")
          // Items are removed along with their return, while products and batches use RESTRICT.
          // originalSalesItemId is nullable, defaults to NULL and has no foreign key, so it can
          // name a sales item that no longer exists. costPerUnit defaults to 0.0, as in
          // sales_items.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sales_return_items` (`id` TEXT NOT NULL, `returnId` TEXT NOT NULL, `productId` TEXT NOT NULL, `batchId` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `refundRate` REAL NOT NULL, `gstPercent` REAL NOT NULL, `netAmount` REAL NOT NULL, `originalSalesItemId` TEXT DEFAULT NULL, `costPerUnit` REAL NOT NULL DEFAULT 0.0, PRIMARY KEY(`id`), FOREIGN KEY(`returnId`) REFERENCES `sales_returns`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`productId`) REFERENCES `products`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`batchId`) REFERENCES `batches`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // These three indexes cover the three foreign-key columns of sales_return_items.
          SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sales_return_items_returnId` ON `sales_return_items` (`returnId`)")
          SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sales_return_items_productId` ON `sales_return_items` (`productId`)")
          SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_sales_return_items_batchId` ON `sales_return_items` (`batchId`)")
          // Same layout as sales_returns, but points at suppliers with RESTRICT. returnNumberKey
          // has the same NULL-tolerant uniqueness.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `purchase_returns` (`id` TEXT NOT NULL, `supplierId` TEXT NOT NULL, `returnNumber` TEXT NOT NULL, `returnDate` INTEGER NOT NULL, `originalInvoiceNumber` TEXT NOT NULL, `returnType` TEXT NOT NULL, `subTotal` REAL NOT NULL, `taxAmount` REAL NOT NULL, `roundOff` REAL NOT NULL, `netAmount` REAL NOT NULL, `remarks` TEXT NOT NULL, `status` TEXT NOT NULL, `returnNumberKey` TEXT DEFAULT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`supplierId`) REFERENCES `suppliers`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // Unique only among rows that set returnNumberKey, because NULLs are distinct in SQLite
          // unique indexes.
          SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_purchase_returns_returnNumberKey` ON `purchase_returns` (`returnNumberKey`)")
          // Indexes supplierId, the column behind the RESTRICT foreign key.
          SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchase_returns_supplierId` ON `purchase_returns` (`supplierId`)")
          // Mirrors sales_return_items: items are deleted with their return, products and batches
          // use RESTRICT, originalPurchaseItemId is unchecked and defaults to NULL, and
          // costPerUnit defaults to 0.0.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `purchase_return_items` (`id` TEXT NOT NULL, `returnId` TEXT NOT NULL, `productId` TEXT NOT NULL, `batchId` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `returnRate` REAL NOT NULL, `gstPercent` REAL NOT NULL, `netAmount` REAL NOT NULL, `originalPurchaseItemId` TEXT DEFAULT NULL, `costPerUnit` REAL NOT NULL DEFAULT 0.0, PRIMARY KEY(`id`), FOREIGN KEY(`returnId`) REFERENCES `purchase_returns`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`productId`) REFERENCES `products`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT , FOREIGN KEY(`batchId`) REFERENCES `batches`(`id`) ON UPDATE NO ACTION ON DELETE RESTRICT )")
          // One plain index per foreign-key column of purchase_return_items, as for sales return
          // items.
          SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchase_return_items_returnId` ON `purchase_return_items` (`returnId`)")
          SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchase_return_items_productId` ON `purchase_return_items` (`productId`)")
          SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_purchase_return_items_batchId` ON `purchase_return_items` (`batchId`)")
          // Has no foreign keys: the customer and doctor are stored by name, and
          // preferredSupplierId is nullable and never checked against suppliers.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `customer_demands` (`id` TEXT NOT NULL, `itemName` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `customerName` TEXT NOT NULL, `customerMobile` TEXT NOT NULL, `doctorName` TEXT NOT NULL, `preferredSupplierId` TEXT, `priority` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `remarks` TEXT NOT NULL, PRIMARY KEY(`id`))")
          // Standalone table. sales_items.h1DoctorId and h1_register.doctorId are not foreign keys
          // to it, so deleting a doctor leaves those ids in place.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `doctors` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `registrationNumber` TEXT NOT NULL, `mobile` TEXT NOT NULL, `clinicHospitalName` TEXT NOT NULL, `address` TEXT NOT NULL, `city` TEXT NOT NULL, `specialization` TEXT NOT NULL, `isActive` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
          // Stores copies of invoice, customer, product, batch and doctor details as plain columns
          // with no foreign keys, so a row keeps its values when the source rows are edited or
          // deleted. Only doctorId and prescriptionDate may be NULL.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `h1_register` (`id` TEXT NOT NULL, `salesItemId` TEXT NOT NULL, `invoiceId` TEXT NOT NULL, `invoiceNumber` TEXT NOT NULL, `invoiceDate` INTEGER NOT NULL, `customerName` TEXT NOT NULL, `customerMobile` TEXT NOT NULL, `productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `composition` TEXT NOT NULL, `batchNumber` TEXT NOT NULL, `quantity` INTEGER NOT NULL, `mrp` REAL NOT NULL, `doctorId` TEXT, `doctorName` TEXT NOT NULL, `doctorRegNo` TEXT NOT NULL, `prescriptionNo` TEXT NOT NULL, `prescriptionDate` INTEGER, `prescriptionPhotoUri` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
          // Room's own bookkeeping table. It holds the schema hash that Room checks on later
          // opens.
          SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
          // INSERT OR REPLACE with a fixed id keeps exactly one row, so running this again
          // overwrites the stored hash instead of adding a second row. The string must equal the
          // second argument passed to the delegate.
          SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e8dc360ab4604aa89f5da79539f02b88')")
        }

        // Drops every entity table named in createAllTables, in the same order. Room calls it when
        // it rebuilds the database instead of migrating it, and then calls createAllTables. IF
        // EXISTS makes a missing table harmless, and room_master_table is not dropped here.
        public override fun dropAllTables(connection: SQLiteConnection) {
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `document_sequences`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `inward_postings`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `invoice_decisions`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `invoice_sequence`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `companies`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `users`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `products`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `suppliers`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `customers`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `manufacturers`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `categories`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `taxes`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `units`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `payment_modes`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `batches`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `stock_ledger`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `purchase_invoices`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `purchase_items`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `supplier_ledger`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sales_invoices`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sales_items`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `customer_ledger`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `distributor_orders`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `distributor_order_items`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `maya_inward_verifications`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `maya_collect_receipts`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sync_queue`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `audit_logs`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `maya_connect_retry_queue`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `maya_connect_invoices`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sales_returns`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sales_return_items`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `purchase_returns`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `purchase_return_items`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `customer_demands`")
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `doctors`")
          // Last drop. SQLite removes a table's indexes along with the table, so no DROP INDEX
          // statements are needed.
          SQLite.execSQL(connection, "DROP TABLE IF EXISTS `h1_register`")
        }

        public override fun onOpen(connection: SQLiteConnection) {
          SQLite.execSQL(connection, "PRAGMA foreign_keys = ON")
          // Sets up Room's change tracking on this connection, so that writes to the tables listed
          // in createInvalidationTracker can notify observers.
          internalInitInvalidationTracker(connection)
        }

        // Runs before any migration step and removes FTS sync triggers so they cannot fire against
        // tables being changed. The shadow-tables map in createInvalidationTracker is empty, so
        // this schema declares no FTS tables for it to find.
        public override fun onPreMigrate(connection: SQLiteConnection) {
          dropFtsSyncTriggers(connection)
        }

        // Left empty, so a new database starts with no rows apart from the hash row in
        // room_master_table.
        public override fun onCreate(connection: SQLiteConnection) {
        }

        // Left empty; after migrations the only check is onValidateSchema.
        public override fun onPostMigrate(connection: SQLiteConnection) {
        }

        // Builds the expected TableInfo for each table in turn and compares it with
        // read(connection, name), which describes the live table. It returns at the first
        // mismatch, naming the table and entity class and printing both descriptions, so later
        // tables go unchecked in that call. ValidationResult(true, null) comes back only after
        // every table passes, and Room treats a false result as a failed open.
        public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
          val _columnsDocumentSequences: MutableMap<String, TableInfo.Column> = mutableMapOf()
          // Column arguments are name, declared type, notNull, primary-key position, default value
          // and origin. name gets position 1 as the only key column, and value gets 0. A live
          // column that differs in type affinity, nullability or default fails the comparison.
          _columnsDocumentSequences.put("name", TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDocumentSequences.put("value", TableInfo.Column("value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          // Empty sets mean document_sequences expects no foreign keys and no indexes. An extra
          // one in the file is also a mismatch, because both sets take part in the equality check.
          val _foreignKeysDocumentSequences: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesDocumentSequences: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoDocumentSequences: TableInfo = TableInfo("document_sequences", _columnsDocumentSequences, _foreignKeysDocumentSequences, _indicesDocumentSequences)
          // read looks at the live table on this same connection, so it sees any changes a
          // migration has just made.
          val _existingDocumentSequences: TableInfo = read(connection, "document_sequences")
          // The comparison covers the name, the column map, the foreign keys and the indexes. The
          // column map is keyed by name, so physical column order in the file does not matter, but
          // an extra or missing column does. trimMargin strips the leading pipes from the message
          // below.
          if (!_infoDocumentSequences.equals(_existingDocumentSequences)) {
            return ValidationResult(false, """
            |document_sequences(com.example.database.DocumentSequence).
            | Expected:
            |${_infoDocumentSequences}
            | Found:
            |${_existingDocumentSequences}
            """.trimMargin())
          }
          val _columnsInwardPostings: MutableMap<String, TableInfo.Column> = mutableMapOf()
          // documentId is the key column (position 1) and purchaseId is a required non-key column.
          _columnsInwardPostings.put("documentId", TableInfo.Column("documentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsInwardPostings.put("purchaseId", TableInfo.Column("purchaseId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysInwardPostings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesInwardPostings: MutableSet<TableInfo.Index> = mutableSetOf()
          // Index arguments are name, unique flag, columns and sort orders. true matches the
          // CREATE UNIQUE INDEX statement, so a file where that index is missing or not unique
          // fails here.
          _indicesInwardPostings.add(TableInfo.Index("index_inward_postings_purchaseId", true, listOf("purchaseId"), listOf("ASC")))
          val _infoInwardPostings: TableInfo = TableInfo("inward_postings", _columnsInwardPostings, _foreignKeysInwardPostings, _indicesInwardPostings)
          val _existingInwardPostings: TableInfo = read(connection, "inward_postings")
          if (!_infoInwardPostings.equals(_existingInwardPostings)) {
            return ValidationResult(false, """
            |inward_postings(com.example.database.InwardPosting).
            | Expected:
            |${_infoInwardPostings}
            | Found:
            |${_existingInwardPostings}
            """.trimMargin())
          }
          // All six columns must be present and NOT NULL, with documentId as the only key, and the
          // table must have no foreign keys or indexes.
          val _columnsInvoiceDecisions: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsInvoiceDecisions.put("documentId", TableInfo.Column("documentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsInvoiceDecisions.put("orderId", TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsInvoiceDecisions.put("sourcePoReference", TableInfo.Column("sourcePoReference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsInvoiceDecisions.put("accepted", TableInfo.Column("accepted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsInvoiceDecisions.put("reason", TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsInvoiceDecisions.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysInvoiceDecisions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesInvoiceDecisions: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoInvoiceDecisions: TableInfo = TableInfo("invoice_decisions", _columnsInvoiceDecisions, _foreignKeysInvoiceDecisions, _indicesInvoiceDecisions)
          val _existingInvoiceDecisions: TableInfo = read(connection, "invoice_decisions")
          if (!_infoInvoiceDecisions.equals(_existingInvoiceDecisions)) {
            return ValidationResult(false, """
            |invoice_decisions(com.example.database.InvoiceDecision).
            | Expected:
            |${_infoInvoiceDecisions}
            | Found:
            |${_existingInvoiceDecisions}
            """.trimMargin())
          }
          val _columnsInvoiceSequence: MutableMap<String, TableInfo.Column> = mutableMapOf()
          // The key column is INTEGER here, unlike the TEXT keys of most other tables, so a file
          // that stores this id as TEXT fails the type comparison.
          _columnsInvoiceSequence.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsInvoiceSequence.put("value", TableInfo.Column("value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysInvoiceSequence: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesInvoiceSequence: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoInvoiceSequence: TableInfo = TableInfo("invoice_sequence", _columnsInvoiceSequence, _foreignKeysInvoiceSequence, _indicesInvoiceSequence)
          val _existingInvoiceSequence: TableInfo = read(connection, "invoice_sequence")
          if (!_infoInvoiceSequence.equals(_existingInvoiceSequence)) {
            return ValidationResult(false, """
            |invoice_sequence(com.example.database.InvoiceSequenceEntity).
            | Expected:
            |${_infoInvoiceSequence}
            | Found:
            |${_existingInvoiceSequence}
            """.trimMargin())
          }
          // All eighteen columns are expected as NOT NULL with no defaults, so a migration that
          // adds a company column must also give it a type and nullability that match this map.
          val _columnsCompanies: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsCompanies.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("businessName", TableInfo.Column("businessName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("tradeName", TableInfo.Column("tradeName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("ownerName", TableInfo.Column("ownerName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("pinCode", TableInfo.Column("pinCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("mobile", TableInfo.Column("mobile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("gstin", TableInfo.Column("gstin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("drugLicenseNumber", TableInfo.Column("drugLicenseNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("financialYearStart", TableInfo.Column("financialYearStart", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("financialYearEnd", TableInfo.Column("financialYearEnd", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("invoicePrefix", TableInfo.Column("invoicePrefix", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("invoiceStartingNumber", TableInfo.Column("invoiceStartingNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("currency", TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("decimalPlaces", TableInfo.Column("decimalPlaces", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCompanies.put("businessType", TableInfo.Column("businessType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysCompanies: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesCompanies: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoCompanies: TableInfo = TableInfo("companies", _columnsCompanies, _foreignKeysCompanies, _indicesCompanies)
          val _existingCompanies: TableInfo = read(connection, "companies")
          if (!_infoCompanies.equals(_existingCompanies)) {
            return ValidationResult(false, """
            |companies(com.example.database.CompanyEntity).
            | Expected:
            |${_infoCompanies}
            | Found:
            |${_existingCompanies}
            """.trimMargin())
          }
          // Four required TEXT columns with id as the key; no indexes are expected.
          val _columnsUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsUsers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsUsers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsUsers.put("pin", TableInfo.Column("pin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsUsers.put("role", TableInfo.Column("role", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesUsers: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
          val _existingUsers: TableInfo = read(connection, "users")
          if (!_infoUsers.equals(_existingUsers)) {
            return ValidationResult(false, """
            |users(com.example.database.UserEntity).
            | Expected:
            |${_infoUsers}
            | Found:
            |${_existingUsers}
            """.trimMargin())
          }
          // The three nullable ids carry notNull false, matching the CREATE statement. If a
          // migration rebuilt any of them as NOT NULL, validation would fail here.
          val _columnsProducts: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsProducts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("shortName", TableInfo.Column("shortName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("barcode", TableInfo.Column("barcode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("hsnCode", TableInfo.Column("hsnCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("gstRate", TableInfo.Column("gstRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          // false marks manufacturerId as nullable; categoryId and unitId below follow the same
          // rule.
          _columnsProducts.put("manufacturerId", TableInfo.Column("manufacturerId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("brand", TableInfo.Column("brand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("composition", TableInfo.Column("composition", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("categoryId", TableInfo.Column("categoryId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("unitId", TableInfo.Column("unitId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("packSize", TableInfo.Column("packSize", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("mrp", TableInfo.Column("mrp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("ptr", TableInfo.Column("ptr", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("pts", TableInfo.Column("pts", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("purchaseRate", TableInfo.Column("purchaseRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("salesRate", TableInfo.Column("salesRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("minStock", TableInfo.Column("minStock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("maxStock", TableInfo.Column("maxStock", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("reorderLevel", TableInfo.Column("reorderLevel", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsProducts.put("isScheduleH1", TableInfo.Column("isScheduleH1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysProducts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesProducts: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoProducts: TableInfo = TableInfo("products", _columnsProducts, _foreignKeysProducts, _indicesProducts)
          val _existingProducts: TableInfo = read(connection, "products")
          if (!_infoProducts.equals(_existingProducts)) {
            return ValidationResult(false, """
            |products(com.example.database.ProductEntity).
            | Expected:
            |${_infoProducts}
            | Found:
            |${_existingProducts}
            """.trimMargin())
          }
          // Expects mayaConnectId as a required TEXT column, so an older suppliers table without
          // it fails until a migration adds it.
          val _columnsSuppliers: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsSuppliers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("gstin", TableInfo.Column("gstin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("state", TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("mobile", TableInfo.Column("mobile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("creditDays", TableInfo.Column("creditDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("openingBalance", TableInfo.Column("openingBalance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("drugLicense", TableInfo.Column("drugLicense", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("contactPerson", TableInfo.Column("contactPerson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSuppliers.put("mayaConnectId", TableInfo.Column("mayaConnectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysSuppliers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesSuppliers: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoSuppliers: TableInfo = TableInfo("suppliers", _columnsSuppliers, _foreignKeysSuppliers, _indicesSuppliers)
          val _existingSuppliers: TableInfo = read(connection, "suppliers")
          if (!_infoSuppliers.equals(_existingSuppliers)) {
            return ValidationResult(false, """
            |suppliers(com.example.database.SupplierEntity).
            | Expected:
            |${_infoSuppliers}
            | Found:
            |${_existingSuppliers}
            """.trimMargin())
          }
          // Nine required columns keyed by id; creditLimit and openingBalance are REAL.
          val _columnsCustomers: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsCustomers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomers.put("mobile", TableInfo.Column("mobile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomers.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomers.put("gstin", TableInfo.Column("gstin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomers.put("creditLimit", TableInfo.Column("creditLimit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomers.put("creditDays", TableInfo.Column("creditDays", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomers.put("openingBalance", TableInfo.Column("openingBalance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomers.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysCustomers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesCustomers: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoCustomers: TableInfo = TableInfo("customers", _columnsCustomers, _foreignKeysCustomers, _indicesCustomers)
          val _existingCustomers: TableInfo = read(connection, "customers")
          if (!_infoCustomers.equals(_existingCustomers)) {
            return ValidationResult(false, """
            |customers(com.example.database.CustomerEntity).
            | Expected:
            |${_infoCustomers}
            | Found:
            |${_existingCustomers}
            """.trimMargin())
          }
          // manufacturers, categories, taxes, units and payment_modes each expect only their plain
          // columns, with empty foreign-key and index sets.
          val _columnsManufacturers: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsManufacturers.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsManufacturers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsManufacturers.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysManufacturers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesManufacturers: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoManufacturers: TableInfo = TableInfo("manufacturers", _columnsManufacturers, _foreignKeysManufacturers, _indicesManufacturers)
          val _existingManufacturers: TableInfo = read(connection, "manufacturers")
          if (!_infoManufacturers.equals(_existingManufacturers)) {
            return ValidationResult(false, """
            |manufacturers(com.example.database.ManufacturerEntity).
            | Expected:
            |${_infoManufacturers}
            | Found:
            |${_existingManufacturers}
            """.trimMargin())
          }
          val _columnsCategories: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsCategories.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCategories.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCategories.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysCategories: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesCategories: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoCategories: TableInfo = TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories)
          val _existingCategories: TableInfo = read(connection, "categories")
          if (!_infoCategories.equals(_existingCategories)) {
            return ValidationResult(false, """
            |categories(com.example.database.CategoryEntity).
            | Expected:
            |${_infoCategories}
            | Found:
            |${_existingCategories}
            """.trimMargin())
          }
          val _columnsTaxes: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsTaxes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsTaxes.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsTaxes.put("rate", TableInfo.Column("rate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsTaxes.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysTaxes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesTaxes: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoTaxes: TableInfo = TableInfo("taxes", _columnsTaxes, _foreignKeysTaxes, _indicesTaxes)
          val _existingTaxes: TableInfo = read(connection, "taxes")
          if (!_infoTaxes.equals(_existingTaxes)) {
            return ValidationResult(false, """
            |taxes(com.example.database.TaxEntity).
            | Expected:
            |${_infoTaxes}
            | Found:
            |${_existingTaxes}
            """.trimMargin())
          }
          val _columnsUnits: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsUnits.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsUnits.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsUnits.put("shortName", TableInfo.Column("shortName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsUnits.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysUnits: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesUnits: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoUnits: TableInfo = TableInfo("units", _columnsUnits, _foreignKeysUnits, _indicesUnits)
          val _existingUnits: TableInfo = read(connection, "units")
          if (!_infoUnits.equals(_existingUnits)) {
            return ValidationResult(false, """
            |units(com.example.database.UnitEntity).
            | Expected:
            |${_infoUnits}
            | Found:
            |${_existingUnits}
            """.trimMargin())
          }
          val _columnsPaymentModes: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsPaymentModes.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPaymentModes.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPaymentModes.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysPaymentModes: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesPaymentModes: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoPaymentModes: TableInfo = TableInfo("payment_modes", _columnsPaymentModes, _foreignKeysPaymentModes, _indicesPaymentModes)
          val _existingPaymentModes: TableInfo = read(connection, "payment_modes")
          if (!_infoPaymentModes.equals(_existingPaymentModes)) {
            return ValidationResult(false, """
            |payment_modes(com.example.database.PaymentModeEntity).
            | Expected:
            |${_infoPaymentModes}
            | Found:
            |${_existingPaymentModes}
            """.trimMargin())
          }
          // The batches check is the first one that includes a foreign key and an index.
          val _columnsBatches: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsBatches.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsBatches.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsBatches.put("batchNumber", TableInfo.Column("batchNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsBatches.put("manufacturingDate", TableInfo.Column("manufacturingDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsBatches.put("expiryDate", TableInfo.Column("expiryDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsBatches.put("mrp", TableInfo.Column("mrp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsBatches.put("purchaseRate", TableInfo.Column("purchaseRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsBatches.put("salesRate", TableInfo.Column("salesRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsBatches.put("supplierReference", TableInfo.Column("supplierReference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsBatches.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysBatches: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          // ForeignKey arguments are parent table, ON DELETE action, ON UPDATE action, child
          // columns and parent columns. CASCADE and NO ACTION must match the CREATE clause, so a
          // batches table without this key, or with a different action, fails validation.
          _foreignKeysBatches.add(TableInfo.ForeignKey("products", "CASCADE", "NO ACTION", listOf("productId"), listOf("id")))
          val _indicesBatches: MutableSet<TableInfo.Index> = mutableSetOf()
          // false marks index_batches_productId as non-unique, matching the plain CREATE INDEX.
          _indicesBatches.add(TableInfo.Index("index_batches_productId", false, listOf("productId"), listOf("ASC")))
          val _infoBatches: TableInfo = TableInfo("batches", _columnsBatches, _foreignKeysBatches, _indicesBatches)
          val _existingBatches: TableInfo = read(connection, "batches")
          if (!_infoBatches.equals(_existingBatches)) {
            return ValidationResult(false, """
            |batches(com.example.database.BatchEntity).
            | Expected:
            |${_infoBatches}
            | Found:
            |${_existingBatches}
            """.trimMargin())
          }
          // Both foreign keys and both indexes must be present. They are compared as sets, so the
          // order in which they are added does not matter.
          val _columnsStockLedger: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsStockLedger.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsStockLedger.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsStockLedger.put("batchId", TableInfo.Column("batchId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsStockLedger.put("movementType", TableInfo.Column("movementType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsStockLedger.put("transactionDate", TableInfo.Column("transactionDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          // referenceId is the one nullable column in stock_ledger.
          _columnsStockLedger.put("referenceId", TableInfo.Column("referenceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsStockLedger.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsStockLedger.put("freeQuantity", TableInfo.Column("freeQuantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsStockLedger.put("remarks", TableInfo.Column("remarks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysStockLedger: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          _foreignKeysStockLedger.add(TableInfo.ForeignKey("products", "CASCADE", "NO ACTION", listOf("productId"), listOf("id")))
          // A second CASCADE key, this time to batches through batchId.
          _foreignKeysStockLedger.add(TableInfo.ForeignKey("batches", "CASCADE", "NO ACTION", listOf("batchId"), listOf("id")))
          val _indicesStockLedger: MutableSet<TableInfo.Index> = mutableSetOf()
          _indicesStockLedger.add(TableInfo.Index("index_stock_ledger_productId", false, listOf("productId"), listOf("ASC")))
          _indicesStockLedger.add(TableInfo.Index("index_stock_ledger_batchId", false, listOf("batchId"), listOf("ASC")))
          val _infoStockLedger: TableInfo = TableInfo("stock_ledger", _columnsStockLedger, _foreignKeysStockLedger, _indicesStockLedger)
          val _existingStockLedger: TableInfo = read(connection, "stock_ledger")
          if (!_infoStockLedger.equals(_existingStockLedger)) {
            return ValidationResult(false, """
            |stock_ledger(com.example.database.StockLedgerEntity).
            | Expected:
            |${_infoStockLedger}
            | Found:
            |${_existingStockLedger}
            """.trimMargin())
          }
          // purchase_invoices expects a single RESTRICT foreign key to suppliers and no indexes.
          val _columnsPurchaseInvoices: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsPurchaseInvoices.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseInvoices.put("supplierId", TableInfo.Column("supplierId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseInvoices.put("invoiceNumber", TableInfo.Column("invoiceNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseInvoices.put("invoiceDate", TableInfo.Column("invoiceDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseInvoices.put("purchaseType", TableInfo.Column("purchaseType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseInvoices.put("subTotal", TableInfo.Column("subTotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseInvoices.put("billDiscount", TableInfo.Column("billDiscount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseInvoices.put("taxAmount", TableInfo.Column("taxAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseInvoices.put("roundOff", TableInfo.Column("roundOff", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseInvoices.put("netAmount", TableInfo.Column("netAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseInvoices.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysPurchaseInvoices: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          // RESTRICT here must match the ON DELETE RESTRICT in the CREATE statement. A file that
          // used CASCADE or NO ACTION would fail, even though both would still accept the same
          // inserts.
          _foreignKeysPurchaseInvoices.add(TableInfo.ForeignKey("suppliers", "RESTRICT", "NO ACTION", listOf("supplierId"), listOf("id")))
          val _indicesPurchaseInvoices: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoPurchaseInvoices: TableInfo = TableInfo("purchase_invoices", _columnsPurchaseInvoices, _foreignKeysPurchaseInvoices,
              _indicesPurchaseInvoices)
          val _existingPurchaseInvoices: TableInfo = read(connection, "purchase_invoices")
          if (!_infoPurchaseInvoices.equals(_existingPurchaseInvoices)) {
            return ValidationResult(false, """
            |purchase_invoices(com.example.database.PurchaseInvoiceEntity).
            | Expected:
            |${_infoPurchaseInvoices}
            | Found:
            |${_existingPurchaseInvoices}
            """.trimMargin())
          }
          // purchase_items expects two foreign keys with different delete actions and no indexes
          // on either column.
          val _columnsPurchaseItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsPurchaseItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("invoiceId", TableInfo.Column("invoiceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("batchNumber", TableInfo.Column("batchNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("expiryDate", TableInfo.Column("expiryDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("freeQuantity", TableInfo.Column("freeQuantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("purchaseRate", TableInfo.Column("purchaseRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("mrp", TableInfo.Column("mrp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("salesRate", TableInfo.Column("salesRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("discountPercent", TableInfo.Column("discountPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("gstPercent", TableInfo.Column("gstPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseItems.put("netAmount", TableInfo.Column("netAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysPurchaseItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          // CASCADE to purchase_invoices and RESTRICT to products, matching the two clauses in the
          // CREATE statement.
          _foreignKeysPurchaseItems.add(TableInfo.ForeignKey("purchase_invoices", "CASCADE", "NO ACTION", listOf("invoiceId"), listOf("id")))
          _foreignKeysPurchaseItems.add(TableInfo.ForeignKey("products", "RESTRICT", "NO ACTION", listOf("productId"), listOf("id")))
          val _indicesPurchaseItems: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoPurchaseItems: TableInfo = TableInfo("purchase_items", _columnsPurchaseItems, _foreignKeysPurchaseItems,
              _indicesPurchaseItems)
          val _existingPurchaseItems: TableInfo = read(connection, "purchase_items")
          if (!_infoPurchaseItems.equals(_existingPurchaseItems)) {
            return ValidationResult(false, """
            |purchase_items(com.example.database.PurchaseItemEntity).
            | Expected:
            |${_infoPurchaseItems}
            | Found:
            |${_existingPurchaseItems}
            """.trimMargin())
          }
          // supplier_ledger has the same column layout as customer_ledger, but its foreign key
          // points at suppliers.
          val _columnsSupplierLedger: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsSupplierLedger.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSupplierLedger.put("supplierId", TableInfo.Column("supplierId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSupplierLedger.put("date", TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSupplierLedger.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSupplierLedger.put("referenceId", TableInfo.Column("referenceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSupplierLedger.put("debit", TableInfo.Column("debit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSupplierLedger.put("credit", TableInfo.Column("credit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysSupplierLedger: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          _foreignKeysSupplierLedger.add(TableInfo.ForeignKey("suppliers", "RESTRICT", "NO ACTION", listOf("supplierId"), listOf("id")))
          val _indicesSupplierLedger: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoSupplierLedger: TableInfo = TableInfo("supplier_ledger", _columnsSupplierLedger, _foreignKeysSupplierLedger,
              _indicesSupplierLedger)
          val _existingSupplierLedger: TableInfo = read(connection, "supplier_ledger")
          if (!_infoSupplierLedger.equals(_existingSupplierLedger)) {
            return ValidationResult(false, """
            |supplier_ledger(com.example.database.SupplierLedgerEntity).
            | Expected:
            |${_infoSupplierLedger}
            | Found:
            |${_existingSupplierLedger}
            """.trimMargin())
          }
          // sales_invoices expects a nullable key column with a NULL default and a unique index on
          // it.
          val _columnsSalesInvoices: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsSalesInvoices.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesInvoices.put("customerId", TableInfo.Column("customerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesInvoices.put("invoiceNumber", TableInfo.Column("invoiceNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesInvoices.put("invoiceDate", TableInfo.Column("invoiceDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesInvoices.put("salesType", TableInfo.Column("salesType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesInvoices.put("subTotal", TableInfo.Column("subTotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesInvoices.put("billDiscount", TableInfo.Column("billDiscount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesInvoices.put("taxAmount", TableInfo.Column("taxAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesInvoices.put("roundOff", TableInfo.Column("roundOff", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesInvoices.put("netAmount", TableInfo.Column("netAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesInvoices.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          // The default is expected as the text NULL, matching DEFAULT NULL in the CREATE
          // statement. A column added without that clause would be read back with no default and
          // fail the check.
          _columnsSalesInvoices.put("invoiceNumberKey", TableInfo.Column("invoiceNumberKey", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysSalesInvoices: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          _foreignKeysSalesInvoices.add(TableInfo.ForeignKey("customers", "RESTRICT", "NO ACTION", listOf("customerId"), listOf("id")))
          val _indicesSalesInvoices: MutableSet<TableInfo.Index> = mutableSetOf()
          // true matches the unique index. Uniqueness over a nullable column still allows any
          // number of rows with a NULL key.
          _indicesSalesInvoices.add(TableInfo.Index("index_sales_invoices_invoiceNumberKey", true, listOf("invoiceNumberKey"), listOf("ASC")))
          val _infoSalesInvoices: TableInfo = TableInfo("sales_invoices", _columnsSalesInvoices, _foreignKeysSalesInvoices,
              _indicesSalesInvoices)
          val _existingSalesInvoices: TableInfo = read(connection, "sales_invoices")
          if (!_infoSalesInvoices.equals(_existingSalesInvoices)) {
            return ValidationResult(false, """
            |sales_invoices(com.example.database.SalesInvoiceEntity).
            | Expected:
            |${_infoSalesInvoices}
            | Found:
            |${_existingSalesInvoices}
            """.trimMargin())
          }
          // sales_items expects three foreign keys, the nullable h1 columns and a default on
          // costPerUnit.
          val _columnsSalesItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsSalesItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("invoiceId", TableInfo.Column("invoiceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("batchId", TableInfo.Column("batchId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("freeQuantity", TableInfo.Column("freeQuantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("mrp", TableInfo.Column("mrp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("salesRate", TableInfo.Column("salesRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("discountPercent", TableInfo.Column("discountPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("gstPercent", TableInfo.Column("gstPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("netAmount", TableInfo.Column("netAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          // h1DoctorId and h1PrescriptionDate are the nullable columns in this table, while the
          // other two h1 columns are required.
          _columnsSalesItems.put("h1DoctorId", TableInfo.Column("h1DoctorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("h1PrescriptionNo", TableInfo.Column("h1PrescriptionNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("h1PrescriptionDate", TableInfo.Column("h1PrescriptionDate", "INTEGER", false, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesItems.put("h1PrescriptionPhotoUri", TableInfo.Column("h1PrescriptionPhotoUri", "TEXT", true, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          // costPerUnit expects the default 0.0, so a table where that column has no default or a
          // different one fails.
          _columnsSalesItems.put("costPerUnit", TableInfo.Column("costPerUnit", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysSalesItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          // CASCADE to sales_invoices, then RESTRICT to products and to batches.
          _foreignKeysSalesItems.add(TableInfo.ForeignKey("sales_invoices", "CASCADE", "NO ACTION", listOf("invoiceId"), listOf("id")))
          _foreignKeysSalesItems.add(TableInfo.ForeignKey("products", "RESTRICT", "NO ACTION", listOf("productId"), listOf("id")))
          _foreignKeysSalesItems.add(TableInfo.ForeignKey("batches", "RESTRICT", "NO ACTION", listOf("batchId"), listOf("id")))
          val _indicesSalesItems: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoSalesItems: TableInfo = TableInfo("sales_items", _columnsSalesItems, _foreignKeysSalesItems, _indicesSalesItems)
          val _existingSalesItems: TableInfo = read(connection, "sales_items")
          if (!_infoSalesItems.equals(_existingSalesItems)) {
            return ValidationResult(false, """
            |sales_items(com.example.database.SalesItemEntity).
            | Expected:
            |${_infoSalesItems}
            | Found:
            |${_existingSalesItems}
            """.trimMargin())
          }
          // customer_ledger follows the same pattern as supplier_ledger, with one RESTRICT key to
          // customers.
          val _columnsCustomerLedger: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsCustomerLedger.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerLedger.put("customerId", TableInfo.Column("customerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerLedger.put("date", TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerLedger.put("type", TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerLedger.put("referenceId", TableInfo.Column("referenceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerLedger.put("debit", TableInfo.Column("debit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerLedger.put("credit", TableInfo.Column("credit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysCustomerLedger: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          _foreignKeysCustomerLedger.add(TableInfo.ForeignKey("customers", "RESTRICT", "NO ACTION", listOf("customerId"), listOf("id")))
          val _indicesCustomerLedger: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoCustomerLedger: TableInfo = TableInfo("customer_ledger", _columnsCustomerLedger, _foreignKeysCustomerLedger,
              _indicesCustomerLedger)
          val _existingCustomerLedger: TableInfo = read(connection, "customer_ledger")
          if (!_infoCustomerLedger.equals(_existingCustomerLedger)) {
            return ValidationResult(false, """
            |customer_ledger(com.example.database.CustomerLedgerEntity).
            | Expected:
            |${_infoCustomerLedger}
            | Found:
            |${_existingCustomerLedger}
            """.trimMargin())
          }
          // distributor_orders: expectedDeliveryDate and erpReferenceId are the nullable columns,
          // and the foreign key uses distributorId against suppliers.
          val _columnsDistributorOrders: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsDistributorOrders.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrders.put("orderNumber", TableInfo.Column("orderNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrders.put("distributorId", TableInfo.Column("distributorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrders.put("orderDate", TableInfo.Column("orderDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrders.put("totalAmount", TableInfo.Column("totalAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrders.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrders.put("expectedDeliveryDate", TableInfo.Column("expectedDeliveryDate", "INTEGER", false, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrders.put("remarks", TableInfo.Column("remarks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrders.put("syncStatus", TableInfo.Column("syncStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrders.put("erpReferenceId", TableInfo.Column("erpReferenceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysDistributorOrders: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          // The child column is distributorId and the parent column is suppliers.id.
          _foreignKeysDistributorOrders.add(TableInfo.ForeignKey("suppliers", "RESTRICT", "NO ACTION", listOf("distributorId"),
              listOf("id")))
          val _indicesDistributorOrders: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoDistributorOrders: TableInfo = TableInfo("distributor_orders", _columnsDistributorOrders, _foreignKeysDistributorOrders,
              _indicesDistributorOrders)
          val _existingDistributorOrders: TableInfo = read(connection, "distributor_orders")
          if (!_infoDistributorOrders.equals(_existingDistributorOrders)) {
            return ValidationResult(false, """
            |distributor_orders(com.example.database.DistributorOrderEntity).
            | Expected:
            |${_infoDistributorOrders}
            | Found:
            |${_existingDistributorOrders}
            """.trimMargin())
          }
          // distributor_order_items expects CASCADE to its order and RESTRICT to products, with no
          // indexes.
          val _columnsDistributorOrderItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsDistributorOrderItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrderItems.put("orderId", TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrderItems.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrderItems.put("orderedQuantity", TableInfo.Column("orderedQuantity", "INTEGER", true, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrderItems.put("estimatedRate", TableInfo.Column("estimatedRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrderItems.put("scheme", TableInfo.Column("scheme", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDistributorOrderItems.put("netAmount", TableInfo.Column("netAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysDistributorOrderItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          _foreignKeysDistributorOrderItems.add(TableInfo.ForeignKey("distributor_orders", "CASCADE", "NO ACTION", listOf("orderId"),
              listOf("id")))
          _foreignKeysDistributorOrderItems.add(TableInfo.ForeignKey("products", "RESTRICT", "NO ACTION", listOf("productId"), listOf("id")))
          val _indicesDistributorOrderItems: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoDistributorOrderItems: TableInfo = TableInfo("distributor_order_items", _columnsDistributorOrderItems,
              _foreignKeysDistributorOrderItems, _indicesDistributorOrderItems)
          val _existingDistributorOrderItems: TableInfo = read(connection, "distributor_order_items")
          if (!_infoDistributorOrderItems.equals(_existingDistributorOrderItems)) {
            return ValidationResult(false, """
            |distributor_order_items(com.example.database.DistributorOrderItemEntity).
            | Expected:
            |${_infoDistributorOrderItems}
            | Found:
            |${_existingDistributorOrderItems}
            """.trimMargin())
          }
          // maya_inward_verifications has twenty-two columns, no foreign keys and no indexes.
          val _columnsMayaInwardVerifications: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsMayaInwardVerifications.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("orderId", TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("supplierId", TableInfo.Column("supplierId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("invoiceNumber", TableInfo.Column("invoiceNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("productName", TableInfo.Column("productName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("orderedQty", TableInfo.Column("orderedQty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("invoicedQty", TableInfo.Column("invoicedQty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("receivedQty", TableInfo.Column("receivedQty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("invoicedRate", TableInfo.Column("invoicedRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("agreedRate", TableInfo.Column("agreedRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("discountPercent", TableInfo.Column("discountPercent", "REAL", true, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("discountAmount", TableInfo.Column("discountAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("gstRate", TableInfo.Column("gstRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("netAmount", TableInfo.Column("netAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("batchNumber", TableInfo.Column("batchNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("expiryDate", TableInfo.Column("expiryDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("mrp", TableInfo.Column("mrp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          // freeQty and billedQty are expected with a default of 0, matching DEFAULT 0 in the
          // CREATE statement.
          _columnsMayaInwardVerifications.put("freeQty", TableInfo.Column("freeQty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("billedQty", TableInfo.Column("billedQty", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("isVerified", TableInfo.Column("isVerified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaInwardVerifications.put("remarks", TableInfo.Column("remarks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysMayaInwardVerifications: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesMayaInwardVerifications: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoMayaInwardVerifications: TableInfo = TableInfo("maya_inward_verifications", _columnsMayaInwardVerifications,
              _foreignKeysMayaInwardVerifications, _indicesMayaInwardVerifications)
          val _existingMayaInwardVerifications: TableInfo = read(connection, "maya_inward_verifications")
          if (!_infoMayaInwardVerifications.equals(_existingMayaInwardVerifications)) {
            return ValidationResult(false, """
            |maya_inward_verifications(com.example.database.MayaInwardVerificationEntity).
            | Expected:
            |${_infoMayaInwardVerifications}
            | Found:
            |${_existingMayaInwardVerifications}
            """.trimMargin())
          }
          // maya_collect_receipts expects a single RESTRICT key to customers.
          val _columnsMayaCollectReceipts: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsMayaCollectReceipts.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaCollectReceipts.put("customerId", TableInfo.Column("customerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaCollectReceipts.put("receiptNumber", TableInfo.Column("receiptNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaCollectReceipts.put("collectionDate", TableInfo.Column("collectionDate", "INTEGER", true, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaCollectReceipts.put("amount", TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaCollectReceipts.put("paymentMode", TableInfo.Column("paymentMode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaCollectReceipts.put("collectorName", TableInfo.Column("collectorName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaCollectReceipts.put("collectorId", TableInfo.Column("collectorId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaCollectReceipts.put("referenceNotes", TableInfo.Column("referenceNotes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaCollectReceipts.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaCollectReceipts.put("isReconciled", TableInfo.Column("isReconciled", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysMayaCollectReceipts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          _foreignKeysMayaCollectReceipts.add(TableInfo.ForeignKey("customers", "RESTRICT", "NO ACTION", listOf("customerId"), listOf("id")))
          val _indicesMayaCollectReceipts: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoMayaCollectReceipts: TableInfo = TableInfo("maya_collect_receipts", _columnsMayaCollectReceipts,
              _foreignKeysMayaCollectReceipts, _indicesMayaCollectReceipts)
          val _existingMayaCollectReceipts: TableInfo = read(connection, "maya_collect_receipts")
          if (!_infoMayaCollectReceipts.equals(_existingMayaCollectReceipts)) {
            return ValidationResult(false, """
            |maya_collect_receipts(com.example.database.MayaCollectReceiptEntity).
            | Expected:
            |${_infoMayaCollectReceipts}
            | Found:
            |${_existingMayaCollectReceipts}
            """.trimMargin())
          }
          // sync_queue allows NULL only in errorMessage, and has no foreign keys or indexes.
          val _columnsSyncQueue: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsSyncQueue.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSyncQueue.put("entityType", TableInfo.Column("entityType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSyncQueue.put("entityId", TableInfo.Column("entityId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSyncQueue.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSyncQueue.put("payloadJson", TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSyncQueue.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSyncQueue.put("syncState", TableInfo.Column("syncState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSyncQueue.put("retryCount", TableInfo.Column("retryCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSyncQueue.put("errorMessage", TableInfo.Column("errorMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysSyncQueue: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesSyncQueue: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoSyncQueue: TableInfo = TableInfo("sync_queue", _columnsSyncQueue, _foreignKeysSyncQueue, _indicesSyncQueue)
          val _existingSyncQueue: TableInfo = read(connection, "sync_queue")
          if (!_infoSyncQueue.equals(_existingSyncQueue)) {
            return ValidationResult(false, """
            |sync_queue(com.example.database.SyncQueueEntity).
            | Expected:
            |${_infoSyncQueue}
            | Found:
            |${_existingSyncQueue}
            """.trimMargin())
          }
          // audit_logs: all seven columns are required and no constraints exist beyond the key.
          val _columnsAuditLogs: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsAuditLogs.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsAuditLogs.put("module", TableInfo.Column("module", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsAuditLogs.put("action", TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsAuditLogs.put("targetId", TableInfo.Column("targetId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsAuditLogs.put("summary", TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsAuditLogs.put("performedBy", TableInfo.Column("performedBy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsAuditLogs.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysAuditLogs: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesAuditLogs: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoAuditLogs: TableInfo = TableInfo("audit_logs", _columnsAuditLogs, _foreignKeysAuditLogs, _indicesAuditLogs)
          val _existingAuditLogs: TableInfo = read(connection, "audit_logs")
          if (!_infoAuditLogs.equals(_existingAuditLogs)) {
            return ValidationResult(false, """
            |audit_logs(com.example.database.AuditLogEntity).
            | Expected:
            |${_infoAuditLogs}
            | Found:
            |${_existingAuditLogs}
            """.trimMargin())
          }
          // maya_connect_retry_queue uses orderId as its key column instead of an id.
          val _columnsMayaConnectRetryQueue: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsMayaConnectRetryQueue.put("orderId", TableInfo.Column("orderId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectRetryQueue.put("payloadJson", TableInfo.Column("payloadJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectRetryQueue.put("attemptCount", TableInfo.Column("attemptCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          // lastAttemptAt is nullable, while nextAttemptAt, defined on the next line, is not.
          _columnsMayaConnectRetryQueue.put("lastAttemptAt", TableInfo.Column("lastAttemptAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectRetryQueue.put("nextAttemptAt", TableInfo.Column("nextAttemptAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectRetryQueue.put("lastError", TableInfo.Column("lastError", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectRetryQueue.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysMayaConnectRetryQueue: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesMayaConnectRetryQueue: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoMayaConnectRetryQueue: TableInfo = TableInfo("maya_connect_retry_queue", _columnsMayaConnectRetryQueue,
              _foreignKeysMayaConnectRetryQueue, _indicesMayaConnectRetryQueue)
          val _existingMayaConnectRetryQueue: TableInfo = read(connection, "maya_connect_retry_queue")
          if (!_infoMayaConnectRetryQueue.equals(_existingMayaConnectRetryQueue)) {
            return ValidationResult(false, """
            |maya_connect_retry_queue(com.example.database.MayaConnectRetryEntity).
            | Expected:
            |${_infoMayaConnectRetryQueue}
            | Found:
            |${_existingMayaConnectRetryQueue}
            """.trimMargin())
          }
          // maya_connect_invoices expects two nullable columns and one composite unique index.
          val _columnsMayaConnectInvoices: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsMayaConnectInvoices.put("documentId", TableInfo.Column("documentId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("orderId", TableInfo.Column("orderId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("supplierId", TableInfo.Column("supplierId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("invoiceId", TableInfo.Column("invoiceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("invoiceNumber", TableInfo.Column("invoiceNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("invoiceDate", TableInfo.Column("invoiceDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("sourcePoReference", TableInfo.Column("sourcePoReference", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("sourceCloudDocumentId", TableInfo.Column("sourceCloudDocumentId", "TEXT", false, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("totalAmount", TableInfo.Column("totalAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("contentSha256", TableInfo.Column("contentSha256", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("receivedAt", TableInfo.Column("receivedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("decidedAt", TableInfo.Column("decidedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsMayaConnectInvoices.put("decisionReason", TableInfo.Column("decisionReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysMayaConnectInvoices: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesMayaConnectInvoices: MutableSet<TableInfo.Index> = mutableSetOf()
          // Column order is part of the index: orderId first, then invoiceNumber, both ascending.
          // An index over the same columns in the other order would not match.
          _indicesMayaConnectInvoices.add(TableInfo.Index("index_maya_connect_invoices_orderId_invoiceNumber", true,
              listOf("orderId", "invoiceNumber"), listOf("ASC", "ASC")))
          val _infoMayaConnectInvoices: TableInfo = TableInfo("maya_connect_invoices", _columnsMayaConnectInvoices,
              _foreignKeysMayaConnectInvoices, _indicesMayaConnectInvoices)
          val _existingMayaConnectInvoices: TableInfo = read(connection, "maya_connect_invoices")
          if (!_infoMayaConnectInvoices.equals(_existingMayaConnectInvoices)) {
            return ValidationResult(false, """
            |maya_connect_invoices(com.example.database.MayaConnectInvoiceEntity).
            | Expected:
            |${_infoMayaConnectInvoices}
            | Found:
            |${_existingMayaConnectInvoices}
            """.trimMargin())
          }
          // sales_returns expects a unique index on the nullable key and a plain index on
          // customerId.
          val _columnsSalesReturns: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsSalesReturns.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturns.put("customerId", TableInfo.Column("customerId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturns.put("returnNumber", TableInfo.Column("returnNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturns.put("returnDate", TableInfo.Column("returnDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturns.put("originalInvoiceNumber", TableInfo.Column("originalInvoiceNumber", "TEXT", true, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturns.put("returnType", TableInfo.Column("returnType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturns.put("subTotal", TableInfo.Column("subTotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturns.put("taxAmount", TableInfo.Column("taxAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturns.put("roundOff", TableInfo.Column("roundOff", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturns.put("netAmount", TableInfo.Column("netAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturns.put("remarks", TableInfo.Column("remarks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturns.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          // returnNumberKey is expected with the text default NULL, just like invoiceNumberKey.
          _columnsSalesReturns.put("returnNumberKey", TableInfo.Column("returnNumberKey", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysSalesReturns: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          _foreignKeysSalesReturns.add(TableInfo.ForeignKey("customers", "RESTRICT", "NO ACTION", listOf("customerId"), listOf("id")))
          val _indicesSalesReturns: MutableSet<TableInfo.Index> = mutableSetOf()
          // A unique index on the key and a plain index on customerId are both required.
          _indicesSalesReturns.add(TableInfo.Index("index_sales_returns_returnNumberKey", true, listOf("returnNumberKey"), listOf("ASC")))
          _indicesSalesReturns.add(TableInfo.Index("index_sales_returns_customerId", false, listOf("customerId"), listOf("ASC")))
          val _infoSalesReturns: TableInfo = TableInfo("sales_returns", _columnsSalesReturns, _foreignKeysSalesReturns, _indicesSalesReturns)
          val _existingSalesReturns: TableInfo = read(connection, "sales_returns")
          if (!_infoSalesReturns.equals(_existingSalesReturns)) {
            return ValidationResult(false, """
            |sales_returns(com.example.database.SalesReturnEntity).
            | Expected:
            |${_infoSalesReturns}
            | Found:
            |${_existingSalesReturns}
            """.trimMargin())
          }
          // sales_return_items expects three foreign keys, three indexes and two columns with
          // defaults.
          val _columnsSalesReturnItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsSalesReturnItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturnItems.put("returnId", TableInfo.Column("returnId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturnItems.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturnItems.put("batchId", TableInfo.Column("batchId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturnItems.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturnItems.put("refundRate", TableInfo.Column("refundRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturnItems.put("gstPercent", TableInfo.Column("gstPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturnItems.put("netAmount", TableInfo.Column("netAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          // originalSalesItemId is nullable with the default NULL and has no foreign key.
          _columnsSalesReturnItems.put("originalSalesItemId", TableInfo.Column("originalSalesItemId", "TEXT", false, 0, "NULL",
              TableInfo.CREATED_FROM_ENTITY))
          _columnsSalesReturnItems.put("costPerUnit", TableInfo.Column("costPerUnit", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysSalesReturnItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          _foreignKeysSalesReturnItems.add(TableInfo.ForeignKey("sales_returns", "CASCADE", "NO ACTION", listOf("returnId"), listOf("id")))
          _foreignKeysSalesReturnItems.add(TableInfo.ForeignKey("products", "RESTRICT", "NO ACTION", listOf("productId"), listOf("id")))
          _foreignKeysSalesReturnItems.add(TableInfo.ForeignKey("batches", "RESTRICT", "NO ACTION", listOf("batchId"), listOf("id")))
          val _indicesSalesReturnItems: MutableSet<TableInfo.Index> = mutableSetOf()
          _indicesSalesReturnItems.add(TableInfo.Index("index_sales_return_items_returnId", false, listOf("returnId"), listOf("ASC")))
          _indicesSalesReturnItems.add(TableInfo.Index("index_sales_return_items_productId", false, listOf("productId"), listOf("ASC")))
          _indicesSalesReturnItems.add(TableInfo.Index("index_sales_return_items_batchId", false, listOf("batchId"), listOf("ASC")))
          val _infoSalesReturnItems: TableInfo = TableInfo("sales_return_items", _columnsSalesReturnItems, _foreignKeysSalesReturnItems,
              _indicesSalesReturnItems)
          val _existingSalesReturnItems: TableInfo = read(connection, "sales_return_items")
          if (!_infoSalesReturnItems.equals(_existingSalesReturnItems)) {
            return ValidationResult(false, """
            |sales_return_items(com.example.database.SalesReturnItemEntity).
            | Expected:
            |${_infoSalesReturnItems}
            | Found:
            |${_existingSalesReturnItems}
            """.trimMargin())
          }
          // purchase_returns follows the sales_returns pattern, but its foreign key and index are
          // on supplierId.
          val _columnsPurchaseReturns: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsPurchaseReturns.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("supplierId", TableInfo.Column("supplierId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("returnNumber", TableInfo.Column("returnNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("returnDate", TableInfo.Column("returnDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("originalInvoiceNumber", TableInfo.Column("originalInvoiceNumber", "TEXT", true, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("returnType", TableInfo.Column("returnType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("subTotal", TableInfo.Column("subTotal", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("taxAmount", TableInfo.Column("taxAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("roundOff", TableInfo.Column("roundOff", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("netAmount", TableInfo.Column("netAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("remarks", TableInfo.Column("remarks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturns.put("returnNumberKey", TableInfo.Column("returnNumberKey", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysPurchaseReturns: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          _foreignKeysPurchaseReturns.add(TableInfo.ForeignKey("suppliers", "RESTRICT", "NO ACTION", listOf("supplierId"), listOf("id")))
          val _indicesPurchaseReturns: MutableSet<TableInfo.Index> = mutableSetOf()
          _indicesPurchaseReturns.add(TableInfo.Index("index_purchase_returns_returnNumberKey", true, listOf("returnNumberKey"), listOf("ASC")))
          _indicesPurchaseReturns.add(TableInfo.Index("index_purchase_returns_supplierId", false, listOf("supplierId"), listOf("ASC")))
          val _infoPurchaseReturns: TableInfo = TableInfo("purchase_returns", _columnsPurchaseReturns, _foreignKeysPurchaseReturns,
              _indicesPurchaseReturns)
          val _existingPurchaseReturns: TableInfo = read(connection, "purchase_returns")
          if (!_infoPurchaseReturns.equals(_existingPurchaseReturns)) {
            return ValidationResult(false, """
            |purchase_returns(com.example.database.PurchaseReturnEntity).
            | Expected:
            |${_infoPurchaseReturns}
            | Found:
            |${_existingPurchaseReturns}
            """.trimMargin())
          }
          // purchase_return_items follows the sales_return_items pattern, with
          // originalPurchaseItemId as the unchecked nullable link.
          val _columnsPurchaseReturnItems: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsPurchaseReturnItems.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturnItems.put("returnId", TableInfo.Column("returnId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturnItems.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturnItems.put("batchId", TableInfo.Column("batchId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturnItems.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturnItems.put("returnRate", TableInfo.Column("returnRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturnItems.put("gstPercent", TableInfo.Column("gstPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturnItems.put("netAmount", TableInfo.Column("netAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsPurchaseReturnItems.put("originalPurchaseItemId", TableInfo.Column("originalPurchaseItemId", "TEXT", false, 0, "NULL",
              TableInfo.CREATED_FROM_ENTITY))
          // costPerUnit is expected to default to 0.0 here as well.
          _columnsPurchaseReturnItems.put("costPerUnit", TableInfo.Column("costPerUnit", "REAL", true, 0, "0.0", TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysPurchaseReturnItems: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          _foreignKeysPurchaseReturnItems.add(TableInfo.ForeignKey("purchase_returns", "CASCADE", "NO ACTION", listOf("returnId"), listOf("id")))
          _foreignKeysPurchaseReturnItems.add(TableInfo.ForeignKey("products", "RESTRICT", "NO ACTION", listOf("productId"), listOf("id")))
          _foreignKeysPurchaseReturnItems.add(TableInfo.ForeignKey("batches", "RESTRICT", "NO ACTION", listOf("batchId"), listOf("id")))
          val _indicesPurchaseReturnItems: MutableSet<TableInfo.Index> = mutableSetOf()
          _indicesPurchaseReturnItems.add(TableInfo.Index("index_purchase_return_items_returnId", false, listOf("returnId"), listOf("ASC")))
          _indicesPurchaseReturnItems.add(TableInfo.Index("index_purchase_return_items_productId", false, listOf("productId"), listOf("ASC")))
          _indicesPurchaseReturnItems.add(TableInfo.Index("index_purchase_return_items_batchId", false, listOf("batchId"), listOf("ASC")))
          val _infoPurchaseReturnItems: TableInfo = TableInfo("purchase_return_items", _columnsPurchaseReturnItems,
              _foreignKeysPurchaseReturnItems, _indicesPurchaseReturnItems)
          val _existingPurchaseReturnItems: TableInfo = read(connection, "purchase_return_items")
          if (!_infoPurchaseReturnItems.equals(_existingPurchaseReturnItems)) {
            return ValidationResult(false, """
            |purchase_return_items(com.example.database.PurchaseReturnItemEntity).
            | Expected:
            |${_infoPurchaseReturnItems}
            | Found:
            |${_existingPurchaseReturnItems}
            """.trimMargin())
          }
          // customer_demands has only one nullable column, preferredSupplierId, and no
          // constraints.
          val _columnsCustomerDemands: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsCustomerDemands.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerDemands.put("itemName", TableInfo.Column("itemName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerDemands.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerDemands.put("customerName", TableInfo.Column("customerName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerDemands.put("customerMobile", TableInfo.Column("customerMobile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerDemands.put("doctorName", TableInfo.Column("doctorName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerDemands.put("preferredSupplierId", TableInfo.Column("preferredSupplierId", "TEXT", false, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerDemands.put("priority", TableInfo.Column("priority", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerDemands.put("status", TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerDemands.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsCustomerDemands.put("remarks", TableInfo.Column("remarks", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysCustomerDemands: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesCustomerDemands: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoCustomerDemands: TableInfo = TableInfo("customer_demands", _columnsCustomerDemands, _foreignKeysCustomerDemands,
              _indicesCustomerDemands)
          val _existingCustomerDemands: TableInfo = read(connection, "customer_demands")
          if (!_infoCustomerDemands.equals(_existingCustomerDemands)) {
            return ValidationResult(false, """
            |customer_demands(com.example.database.CustomerDemandEntity).
            | Expected:
            |${_infoCustomerDemands}
            | Found:
            |${_existingCustomerDemands}
            """.trimMargin())
          }
          // The doctors table is expected to have no indexes, so lookups by registrationNumber
          // scan the table.
          val _columnsDoctors: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsDoctors.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDoctors.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDoctors.put("registrationNumber", TableInfo.Column("registrationNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDoctors.put("mobile", TableInfo.Column("mobile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDoctors.put("clinicHospitalName", TableInfo.Column("clinicHospitalName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDoctors.put("address", TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDoctors.put("city", TableInfo.Column("city", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDoctors.put("specialization", TableInfo.Column("specialization", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDoctors.put("isActive", TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsDoctors.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysDoctors: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesDoctors: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoDoctors: TableInfo = TableInfo("doctors", _columnsDoctors, _foreignKeysDoctors, _indicesDoctors)
          val _existingDoctors: TableInfo = read(connection, "doctors")
          if (!_infoDoctors.equals(_existingDoctors)) {
            return ValidationResult(false, """
            |doctors(com.example.database.DoctorEntity).
            | Expected:
            |${_infoDoctors}
            | Found:
            |${_existingDoctors}
            """.trimMargin())
          }
          // h1_register has two nullable columns, doctorId and prescriptionDate, and no foreign
          // keys.
          val _columnsH1Register: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columnsH1Register.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("salesItemId", TableInfo.Column("salesItemId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("invoiceId", TableInfo.Column("invoiceId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("invoiceNumber", TableInfo.Column("invoiceNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("invoiceDate", TableInfo.Column("invoiceDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("customerName", TableInfo.Column("customerName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("customerMobile", TableInfo.Column("customerMobile", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("productId", TableInfo.Column("productId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("productName", TableInfo.Column("productName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("composition", TableInfo.Column("composition", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("batchNumber", TableInfo.Column("batchNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("quantity", TableInfo.Column("quantity", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("mrp", TableInfo.Column("mrp", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("doctorId", TableInfo.Column("doctorId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("doctorName", TableInfo.Column("doctorName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("doctorRegNo", TableInfo.Column("doctorRegNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("prescriptionNo", TableInfo.Column("prescriptionNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("prescriptionDate", TableInfo.Column("prescriptionDate", "INTEGER", false, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("prescriptionPhotoUri", TableInfo.Column("prescriptionPhotoUri", "TEXT", true, 0, null,
              TableInfo.CREATED_FROM_ENTITY))
          _columnsH1Register.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _foreignKeysH1Register: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
          val _indicesH1Register: MutableSet<TableInfo.Index> = mutableSetOf()
          val _infoH1Register: TableInfo = TableInfo("h1_register", _columnsH1Register, _foreignKeysH1Register, _indicesH1Register)
          val _existingH1Register: TableInfo = read(connection, "h1_register")
          if (!_infoH1Register.equals(_existingH1Register)) {
            return ValidationResult(false, """
            |h1_register(com.example.database.H1RegisterEntity).
            | Expected:
            |${_infoH1Register}
            | Found:
            |${_existingH1Register}
            """.trimMargin())
          }
          // Reached only when every table matches its expected description.
          return ValidationResult(true, null)
        }
      }
      return _openDelegate
    }

    /**
     * Registers every entity table with Room's invalidation tracker, so a write to any of them
     * notifies observers of queries that read that table. Both maps are empty because the schema
     * has no FTS shadow tables and no views. This list must be kept in step with createAllTables.
     */
    protected override fun createInvalidationTracker(): InvalidationTracker {
      val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
      val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
      return InvalidationTracker(this, _shadowTablesMap, _viewTables, "document_sequences",
          "inward_postings", "invoice_decisions", "invoice_sequence", "companies", "users",
          "products", "suppliers", "customers", "manufacturers", "categories", "taxes", "units",
          "payment_modes", "batches", "stock_ledger", "purchase_invoices", "purchase_items",
          "supplier_ledger", "sales_invoices", "sales_items", "customer_ledger",
          "distributor_orders", "distributor_order_items", "maya_inward_verifications",
          "maya_collect_receipts", "sync_queue", "audit_logs", "maya_connect_retry_queue",
          "maya_connect_invoices", "sales_returns", "sales_return_items", "purchase_returns",
          "purchase_return_items", "customer_demands", "doctors", "h1_register")
    }

    /**
     * Deletes every row from the listed tables while keeping the tables, indexes and
     * room_master_table, so the stored hash survives. The true flag tells performClear that these
     * tables have foreign keys.
     */
    public override fun clearAllTables() {
      super.performClear(true, "document_sequences", "inward_postings", "invoice_decisions", "invoice_sequence",
          "companies", "users", "products", "suppliers", "customers", "manufacturers", "categories",
          "taxes", "units", "payment_modes", "batches", "stock_ledger", "purchase_invoices",
          "purchase_items", "supplier_ledger", "sales_invoices", "sales_items", "customer_ledger",
          "distributor_orders", "distributor_order_items", "maya_inward_verifications",
          "maya_collect_receipts", "sync_queue", "audit_logs", "maya_connect_retry_queue",
          "maya_connect_invoices", "sales_returns", "sales_return_items", "purchase_returns",
          "purchase_return_items", "customer_demands", "doctors", "h1_register")
    }

    /**
     * Maps each DAO interface to the converter classes its implementation reports through
     * getRequiredConverters. Room uses this to check that any required type converter was
     * registered. The keys match the lazy DAO fields one to one.
     */
    protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
      val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
      _typeConvertersMap.put(PostingControlDao::class, PostingControlDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(CompanyDao::class, CompanyDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(ProductDao::class, ProductDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(SupplierDao::class, SupplierDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(CustomerDao::class, CustomerDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(MiscMasterDao::class, MiscMasterDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(InventoryDao::class, InventoryDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(PurchaseDao::class, PurchaseDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(SalesDao::class, SalesDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(ReturnDao::class, ReturnDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(ShortageDao::class, ShortageDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(ReportDao::class, ReportDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(AnalyticsDao::class, AnalyticsDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(OrderDao::class, OrderDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(CollectDao::class, CollectDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(DoctorDao::class, DoctorDao_Impl.getRequiredConverters())
      _typeConvertersMap.put(H1RegisterDao::class, H1RegisterDao_Impl.getRequiredConverters())
      return _typeConvertersMap
    }

    /**
     * Empty, so no AutoMigrationSpec classes are needed.
     */
    public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
      val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
      return _autoMigrationSpecsSet
    }

    /**
     * Returns an empty list, so this class adds no automatic migrations. Moving a file from an
     * older version to 18 depends on Migration objects registered with the database builder, or on
     * Room's rebuild path, which calls dropAllTables and then createAllTables.
     */
    public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
        AutoMigrationSpec>): List<Migration> {
      val _autoMigrations: MutableList<Migration> = mutableListOf()
      return _autoMigrations
    }

    /**
     * Each accessor returns its lazily built instance, so repeated calls give back the same DAO
     * object for as long as this database object lives.
     */
    public override fun postingControlDao(): PostingControlDao = _postingControlDao.value

    public override fun companyDao(): CompanyDao = _companyDao.value

    public override fun userDao(): UserDao = _userDao.value

    public override fun productDao(): ProductDao = _productDao.value

    public override fun supplierDao(): SupplierDao = _supplierDao.value

    public override fun customerDao(): CustomerDao = _customerDao.value

    public override fun miscMasterDao(): MiscMasterDao = _miscMasterDao.value

    public override fun inventoryDao(): InventoryDao = _inventoryDao.value

    public override fun purchaseDao(): PurchaseDao = _purchaseDao.value

    /**
     * The sales DAO is built on the first call, like the others.
     */
    public override fun salesDao(): SalesDao = _salesDao.value

    public override fun returnDao(): ReturnDao = _returnDao.value

    public override fun shortageDao(): ShortageDao = _shortageDao.value

    public override fun reportDao(): ReportDao = _reportDao.value

    public override fun analyticsDao(): AnalyticsDao = _analyticsDao.value

    public override fun orderDao(): OrderDao = _orderDao.value

    public override fun collectDao(): CollectDao = _collectDao.value

    public override fun doctorDao(): DoctorDao = _doctorDao.value

    /**
     * Returns the last of the lazily built DAOs. The first call constructs H1RegisterDao_Impl with
     * this database.
     */
    public override fun h1RegisterDao(): H1RegisterDao = _h1RegisterDao.value
}
