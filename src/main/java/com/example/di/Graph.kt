/*
 * Builds and holds the app's Room database and the repositories that read and write it, as one
 * process-wide object. provide() must run once with a Context before anything else here is read:
 * it stores the application context, creates the Maya Connect settings repository and opens the
 * main database file through openDatabase. Each repository is then built lazily on first access
 * from the shared database's DAOs, and some pull in others. The migration objects carry an
 * existing schema from version 7 forward one step at a time and are registered on every database
 * this object opens.
 */
package com.example.di

import android.content.Context
import androidx.room.Room
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.example.data.AnalyticsRepository
import com.example.data.CollectRepository
import com.example.data.CompanyRepository
import com.example.data.DoctorRepository
import com.example.data.H1RegisterRepository
import com.example.data.InventoryRepository
import com.example.data.MasterRepository
import com.example.data.MayaConnectClient
import com.example.data.MayaConnectSettingsRepository
import com.example.data.OrderRepository
import com.example.data.PurchaseRepository
import com.example.data.ReportRepository
import com.example.data.ReturnRepository
import com.example.data.SalesRepository
import com.example.data.SettingsRepository
import com.example.data.ShortageRepository
import com.example.data.UserRepository
import com.example.database.AppDatabase

object Graph {
    /**
     * Set only by provide(), always to the application context. Reading it earlier throws because
     * it is lateinit, and userRepository reads it when first built.
     */
    private lateinit var appContext: Context
    /**
     * Room runs each migration when an existing file's stored version matches its start version,
     * chaining 7→8→…→18 in order. It then checks the resulting tables against the entity schema,
     * so the column types, nullability and defaults written here must match the entities exactly.
     */
    private val MIGRATION_7_8 = object : Migration(7, 8) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // lastAttemptAt is nullable while nextAttemptAt is required, so a queued row can exist
            // before any attempt has been made. IF NOT EXISTS skips creation when a table of that
            // name is already present.
            db.execSQL("CREATE TABLE IF NOT EXISTS maya_connect_retry_queue (orderId TEXT NOT NULL PRIMARY KEY, payloadJson TEXT NOT NULL, attemptCount INTEGER NOT NULL, lastAttemptAt INTEGER, nextAttemptAt INTEGER NOT NULL, lastError TEXT NOT NULL, createdAt INTEGER NOT NULL)")
        }
    }

    private val MIGRATION_8_9 = object : Migration(8, 9) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // SQLite only accepts ADD COLUMN with NOT NULL when a default is given, so every
            // existing supplier row gets '' here.
            db.execSQL("ALTER TABLE suppliers ADD COLUMN mayaConnectId TEXT NOT NULL DEFAULT ''")
        }
    }

    private val MIGRATION_9_10 = object : Migration(9, 10) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Each of the four new columns needs its own ALTER because SQLite adds one column per
            // statement. Rows already stored read 0.0 for all four.
            db.execSQL("ALTER TABLE maya_inward_verifications ADD COLUMN discountPercent REAL NOT NULL DEFAULT 0.0")
            db.execSQL("ALTER TABLE maya_inward_verifications ADD COLUMN discountAmount REAL NOT NULL DEFAULT 0.0")
            db.execSQL("ALTER TABLE maya_inward_verifications ADD COLUMN gstRate REAL NOT NULL DEFAULT 0.0")
            db.execSQL("ALTER TABLE maya_inward_verifications ADD COLUMN netAmount REAL NOT NULL DEFAULT 0.0")
        }
    }

    private val MIGRATION_10_11 = object : Migration(10, 11) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("CREATE TABLE IF NOT EXISTS maya_connect_invoices (documentId TEXT NOT NULL PRIMARY KEY, orderId TEXT NOT NULL, supplierId TEXT NOT NULL, invoiceId TEXT NOT NULL, invoiceNumber TEXT NOT NULL, invoiceDate TEXT NOT NULL, sourcePoReference TEXT NOT NULL, sourceCloudDocumentId TEXT, totalAmount REAL NOT NULL, contentSha256 TEXT NOT NULL, status TEXT NOT NULL, receivedAt INTEGER NOT NULL, decidedAt INTEGER, decisionReason TEXT NOT NULL)")
            // Uniqueness is per pair, so the same invoiceNumber may appear under different orders,
            // but a second insert of one number under one orderId fails.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_maya_connect_invoices_orderId_invoiceNumber ON maya_connect_invoices(orderId, invoiceNumber)")
        }
    }

    private val MIGRATION_11_12 = object : Migration(11, 12) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // sales returns and their line items
            db.execSQL("CREATE TABLE IF NOT EXISTS sales_returns (id TEXT NOT NULL PRIMARY KEY, customerId TEXT NOT NULL, returnNumber TEXT NOT NULL, returnDate INTEGER NOT NULL, originalInvoiceNumber TEXT NOT NULL DEFAULT '', returnType TEXT NOT NULL, subTotal REAL NOT NULL, taxAmount REAL NOT NULL, roundOff REAL NOT NULL, netAmount REAL NOT NULL, remarks TEXT NOT NULL DEFAULT '', status TEXT NOT NULL, FOREIGN KEY(customerId) REFERENCES customers(id) ON UPDATE NO ACTION ON DELETE RESTRICT)")
            // Indexes the foreign-key column so customer lookups and the RESTRICT check on
            // customer deletes do not scan the whole table.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_sales_returns_customerId ON sales_returns(customerId)")
            // Deleting a return removes its items through CASCADE, while RESTRICT blocks deleting
            // any product or batch that a return item still references.
            db.execSQL("CREATE TABLE IF NOT EXISTS sales_return_items (id TEXT NOT NULL PRIMARY KEY, returnId TEXT NOT NULL, productId TEXT NOT NULL, batchId TEXT NOT NULL, quantity INTEGER NOT NULL, refundRate REAL NOT NULL, gstPercent REAL NOT NULL DEFAULT 0.0, netAmount REAL NOT NULL, FOREIGN KEY(returnId) REFERENCES sales_returns(id) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(productId) REFERENCES products(id) ON UPDATE NO ACTION ON DELETE RESTRICT, FOREIGN KEY(batchId) REFERENCES batches(id) ON UPDATE NO ACTION ON DELETE RESTRICT)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_sales_return_items_returnId ON sales_return_items(returnId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_sales_return_items_productId ON sales_return_items(productId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_sales_return_items_batchId ON sales_return_items(batchId)")

            // purchase returns and their line items
            db.execSQL("CREATE TABLE IF NOT EXISTS purchase_returns (id TEXT NOT NULL PRIMARY KEY, supplierId TEXT NOT NULL, returnNumber TEXT NOT NULL, returnDate INTEGER NOT NULL, originalInvoiceNumber TEXT NOT NULL DEFAULT '', returnType TEXT NOT NULL, subTotal REAL NOT NULL, taxAmount REAL NOT NULL, roundOff REAL NOT NULL, netAmount REAL NOT NULL, remarks TEXT NOT NULL DEFAULT '', status TEXT NOT NULL, FOREIGN KEY(supplierId) REFERENCES suppliers(id) ON UPDATE NO ACTION ON DELETE RESTRICT)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_purchase_returns_supplierId ON purchase_returns(supplierId)")
            // This table mirrors sales_return_items except that the per-unit price column is named
            // returnRate rather than refundRate.
            db.execSQL("CREATE TABLE IF NOT EXISTS purchase_return_items (id TEXT NOT NULL PRIMARY KEY, returnId TEXT NOT NULL, productId TEXT NOT NULL, batchId TEXT NOT NULL, quantity INTEGER NOT NULL, returnRate REAL NOT NULL, gstPercent REAL NOT NULL DEFAULT 0.0, netAmount REAL NOT NULL, FOREIGN KEY(returnId) REFERENCES purchase_returns(id) ON UPDATE NO ACTION ON DELETE CASCADE, FOREIGN KEY(productId) REFERENCES products(id) ON UPDATE NO ACTION ON DELETE RESTRICT, FOREIGN KEY(batchId) REFERENCES batches(id) ON UPDATE NO ACTION ON DELETE RESTRICT)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_purchase_return_items_returnId ON purchase_return_items(returnId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_purchase_return_items_productId ON purchase_return_items(productId)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_purchase_return_items_batchId ON purchase_return_items(batchId)")
        }
    }

    // Customer demand rows.
    private val MIGRATION_12_13 = object : Migration(12, 13) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // preferredSupplierId is the only nullable column and carries no foreign key, so a
            // demand can name a supplier id that has no matching row.
            db.execSQL("CREATE TABLE IF NOT EXISTS customer_demands (id TEXT NOT NULL PRIMARY KEY, itemName TEXT NOT NULL, quantity INTEGER NOT NULL, customerName TEXT NOT NULL, customerMobile TEXT NOT NULL, doctorName TEXT NOT NULL, preferredSupplierId TEXT, priority TEXT NOT NULL, status TEXT NOT NULL, createdAt INTEGER NOT NULL, remarks TEXT NOT NULL)")
        }
    }

    // Schedule H1 flag on the product master.
    private val MIGRATION_13_14 = object : Migration(13, 14) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // The flag is stored as an INTEGER, 0 or 1, and the default of 0 marks every existing
            // product as not Schedule H1.
            db.execSQL("ALTER TABLE products ADD COLUMN isScheduleH1 INTEGER NOT NULL DEFAULT 0")
        }
    }

    // Doctor master table.
    private val MIGRATION_14_15 = object : Migration(14, 15) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // isActive defaults to 1, so a row inserted without that column counts as active.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS doctors (\n" +
                "    id TEXT NOT NULL PRIMARY KEY,\n" +
                "    name TEXT NOT NULL,\n" +
                "    registrationNumber TEXT NOT NULL DEFAULT '',\n" +
                "    mobile TEXT NOT NULL DEFAULT '',\n" +
                "    clinicHospitalName TEXT NOT NULL DEFAULT '',\n" +
                "    address TEXT NOT NULL DEFAULT '',\n" +
                "    city TEXT NOT NULL DEFAULT '',\n" +
                "    specialization TEXT NOT NULL DEFAULT '',\n" +
                "    isActive INTEGER NOT NULL DEFAULT 1,\n" +
                "    createdAt INTEGER NOT NULL\n" +
                ")"
            )
        }
    }

    private val MIGRATION_15_16 = object : Migration(15, 16) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Line-level Schedule H1 prescription capture on sales items.
            db.execSQL("ALTER TABLE sales_items ADD COLUMN h1DoctorId TEXT")
            // Only h1DoctorId and h1PrescriptionDate may be NULL, so an item with no H1 capture
            // has NULL there and '' in the two text fields.
            db.execSQL("ALTER TABLE sales_items ADD COLUMN h1PrescriptionNo TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE sales_items ADD COLUMN h1PrescriptionDate INTEGER")
            db.execSQL("ALTER TABLE sales_items ADD COLUMN h1PrescriptionPhotoUri TEXT NOT NULL DEFAULT ''")

            // Schedule H1 register: one row per dispensed H1 line, storing name/number snapshots.
            db.execSQL(
                "CREATE TABLE IF NOT EXISTS h1_register (\n" +
                "    id TEXT NOT NULL PRIMARY KEY,\n" +
                "    salesItemId TEXT NOT NULL DEFAULT '',\n" +
                "    invoiceId TEXT NOT NULL,\n" +
                "    invoiceNumber TEXT NOT NULL DEFAULT '',\n" +
                "    invoiceDate INTEGER NOT NULL,\n" +
                "    customerName TEXT NOT NULL DEFAULT '',\n" +
                "    customerMobile TEXT NOT NULL DEFAULT '',\n" +
                "    productId TEXT NOT NULL DEFAULT '',\n" +
                "    productName TEXT NOT NULL,\n" +
                "    composition TEXT NOT NULL DEFAULT '',\n" +
                "    batchNumber TEXT NOT NULL DEFAULT '',\n" +
                "    quantity INTEGER NOT NULL,\n" +
                "    mrp REAL NOT NULL DEFAULT 0.0,\n" +
                "    doctorId TEXT,\n" +
                "    doctorName TEXT NOT NULL DEFAULT '',\n" +
                "    doctorRegNo TEXT NOT NULL DEFAULT '',\n" +
                "    prescriptionNo TEXT NOT NULL DEFAULT '',\n" +
                "    prescriptionDate INTEGER,\n" +
                "    prescriptionPhotoUri TEXT NOT NULL DEFAULT '',\n" +
                "    createdAt INTEGER NOT NULL\n" +
                ")"
            )
        }
    }

    // Invoice number sequence. Seeds the sequence row from existing "INV-####" invoice numbers
    // so numbering continues after the highest one already stored.
    private val MIGRATION_16_17 = object : Migration(16, 17) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // The table holds a single counter row under id 1, filled by the next statement.
            db.execSQL("CREATE TABLE IF NOT EXISTS invoice_sequence (id INTEGER NOT NULL PRIMARY KEY, value INTEGER NOT NULL)")
            // SUBSTR from position 5 skips the four-character "INV-" prefix. The first GLOB needs
            // at least one digit after it, and the NOT GLOB rejects any non-digit in the rest, so
            // "INV-0042" counts as 42 and "INV-12A" is ignored. An aggregate with no GROUP BY
            // always returns one row, so when nothing matches MAX is NULL and the row (1, 0) is
            // still inserted.
            db.execSQL("INSERT INTO invoice_sequence(id, value) SELECT 1, COALESCE(MAX(CAST(SUBSTR(invoiceNumber, 5) AS INTEGER)), 0) FROM sales_invoices WHERE invoiceNumber GLOB 'INV-[0-9]*' AND SUBSTR(invoiceNumber, 5) NOT GLOB '*[^0-9]*'")
        }
    }

    // Free/billed quantities on inward verification, unique document-number keys, per-line
    // costPerUnit on sales and return items, and document sequence / inward posting / invoice
    // decision tables.
    private val MIGRATION_17_18 = object : Migration(17, 18) {
        override fun migrate(db: SupportSQLiteDatabase) {
            // Existing verifications get 0 for both quantities, so free and billed counts are
            // unknown for rows stored before this step.
            db.execSQL("ALTER TABLE maya_inward_verifications ADD COLUMN freeQty INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE maya_inward_verifications ADD COLUMN billedQty INTEGER NOT NULL DEFAULT 0")

            // Only the first row per invoice number gets the unique key, so existing duplicates don't break the index.
            db.execSQL("DROP INDEX IF EXISTS index_sales_invoices_invoiceNumber")
            // The key column is nullable because SQLite lets a UNIQUE index hold any number of
            // NULLs, which is what lets duplicate numbers stay in place.
            db.execSQL("ALTER TABLE sales_invoices ADD COLUMN invoiceNumberKey TEXT DEFAULT NULL")
            // MIN(id) compares the TEXT ids as strings. With two rows numbered "INV-5" and ids "a"
            // and "b", only "a" gets the key and "b" keeps NULL.
            db.execSQL("UPDATE sales_invoices SET invoiceNumberKey = invoiceNumber WHERE id IN (SELECT MIN(id) FROM sales_invoices GROUP BY invoiceNumber)")
            // Built only after the backfill, when each non-NULL key is already distinct, so the
            // index creation cannot hit a duplicate.
            db.execSQL("CREATE UNIQUE INDEX index_sales_invoices_invoiceNumberKey ON sales_invoices(invoiceNumberKey)")

            db.execSQL("ALTER TABLE sales_items ADD COLUMN costPerUnit REAL NOT NULL DEFAULT 0.0")
            // Backfills cost from the purchase rate of the line's batch. A line whose batch row is
            // missing gets NULL from the subquery, which COALESCE turns into 0.0.
            db.execSQL("UPDATE sales_items SET costPerUnit = COALESCE((SELECT purchaseRate FROM batches WHERE batches.id = sales_items.batchId), 0.0)")

            // Holds one named counter per row, keyed by name, alongside the single-row
            // invoice_sequence table.
            db.execSQL("CREATE TABLE document_sequences (name TEXT NOT NULL PRIMARY KEY, value INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE inward_postings (documentId TEXT NOT NULL PRIMARY KEY, purchaseId TEXT NOT NULL)")
            // The primary key allows one posting per documentId, and this index allows one per
            // purchaseId, so the two map one to one.
            db.execSQL("CREATE UNIQUE INDEX index_inward_postings_purchaseId ON inward_postings(purchaseId)")
            // accepted is an INTEGER flag. decisions are keyed by documentId, so each document has
            // at most one recorded decision.
            db.execSQL("CREATE TABLE invoice_decisions (documentId TEXT NOT NULL PRIMARY KEY, orderId TEXT NOT NULL, sourcePoReference TEXT NOT NULL, accepted INTEGER NOT NULL, reason TEXT NOT NULL, createdAt INTEGER NOT NULL)")

            // Same first-row-wins keying as sales_invoices above, applied to return numbers.
            db.execSQL("ALTER TABLE sales_returns ADD COLUMN returnNumberKey TEXT DEFAULT NULL")
            db.execSQL("UPDATE sales_returns SET returnNumberKey = returnNumber WHERE id IN (SELECT MIN(id) FROM sales_returns GROUP BY returnNumber)")
            db.execSQL("CREATE UNIQUE INDEX index_sales_returns_returnNumberKey ON sales_returns(returnNumberKey)")
            // Nullable, so returns recorded before this step have no link to the sales line they
            // came from.
            db.execSQL("ALTER TABLE sales_return_items ADD COLUMN originalSalesItemId TEXT DEFAULT NULL")
            db.execSQL("ALTER TABLE sales_return_items ADD COLUMN costPerUnit REAL NOT NULL DEFAULT 0.0")
            // Same batch purchaseRate backfill as sales_items, with 0.0 where the batch cannot be
            // found.
            db.execSQL("UPDATE sales_return_items SET costPerUnit = COALESCE((SELECT purchaseRate FROM batches WHERE batches.id = sales_return_items.batchId), 0.0)")

            // Purchase returns get the same unique-key treatment, with the first row per
            // returnNumber keyed and the rest left NULL.
            db.execSQL("ALTER TABLE purchase_returns ADD COLUMN returnNumberKey TEXT DEFAULT NULL")
            db.execSQL("UPDATE purchase_returns SET returnNumberKey = returnNumber WHERE id IN (SELECT MIN(id) FROM purchase_returns GROUP BY returnNumber)")
            db.execSQL("CREATE UNIQUE INDEX index_purchase_returns_returnNumberKey ON purchase_returns(returnNumberKey)")
            // Nullable link back to the purchase line. Rows that existed before this step keep
            // NULL.
            db.execSQL("ALTER TABLE purchase_return_items ADD COLUMN originalPurchaseItemId TEXT DEFAULT NULL")
            db.execSQL("ALTER TABLE purchase_return_items ADD COLUMN costPerUnit REAL NOT NULL DEFAULT 0.0")
            // Cost comes from the batch purchase rate, defaulting to 0.0 when the batch lookup
            // finds no row.
            db.execSQL("UPDATE purchase_return_items SET costPerUnit = COALESCE((SELECT purchaseRate FROM batches WHERE batches.id = purchase_return_items.batchId), 0.0)")
        }
    }

    /**
     * Assigned only inside provide(). Any access before that, including through a lazy repository,
     * throws because the property is lateinit.
     */
    lateinit var database: AppDatabase
        private set

    /**
     * Created eagerly in provide() rather than lazily because orderRepository needs it already
     * set.
     */
    lateinit var mayaConnectSettingsRepository: MayaConnectSettingsRepository
        private set

    // Repositories are built lazily on first access, after provide() has set up the database.
    val companyRepository: CompanyRepository by lazy { CompanyRepository(database.companyDao()) }
    /**
     * The only repository given appContext, so it is the one that fails if built before provide().
     */
    val userRepository: UserRepository by lazy { UserRepository(database.userDao(), appContext) }
    val masterRepository: MasterRepository by lazy { MasterRepository(database.productDao(), database.supplierDao(), database.customerDao()) }
    /**
     * Receives the database itself as well as its DAO. Several repositories below do the same.
     */
    val inventoryRepository: InventoryRepository by lazy { InventoryRepository(database.inventoryDao(), database) }
    val purchaseRepository: PurchaseRepository by lazy { PurchaseRepository(database.purchaseDao(), database.inventoryDao(), database.productDao(), database.supplierDao(), database) }
    val salesRepository: SalesRepository by lazy { SalesRepository(database.salesDao(), database.inventoryDao(), database) }
    val reportRepository: ReportRepository by lazy { ReportRepository(database.reportDao(), database.salesDao(), database.purchaseDao()) }

    val doctorRepository: DoctorRepository by lazy { DoctorRepository(database.doctorDao()) }

    val h1RegisterRepository: H1RegisterRepository by lazy { H1RegisterRepository(database.h1RegisterDao()) }

    /**
     * Built without arguments, so unlike the others it does not depend on provide() having run.
     */
    val mayaConnectClient: MayaConnectClient by lazy { MayaConnectClient() }
    val settingsRepository: SettingsRepository by lazy { SettingsRepository(database.miscMasterDao()) }
    val analyticsRepository: AnalyticsRepository by lazy { AnalyticsRepository(database.analyticsDao()) }
    /**
     * Building this also builds companyRepository, purchaseRepository and mayaConnectClient if
     * they are not built yet, and it needs mayaConnectSettingsRepository to be set.
     */
    val orderRepository: OrderRepository by lazy { OrderRepository(database.orderDao(), mayaConnectSettingsRepository, mayaConnectClient, companyRepository, purchaseRepository, database) }
    val collectRepository: CollectRepository by lazy { CollectRepository(database.collectDao(), database.salesDao(), database) }
    val returnRepository: ReturnRepository by lazy { ReturnRepository(database.returnDao(), database.inventoryDao(), database) }
    /**
     * Takes companyDao directly rather than companyRepository, so reading it does not build the
     * company repository.
     */
    val shortageRepository: ShortageRepository by lazy { ShortageRepository(database.shortageDao(), database.companyDao()) }

    /**
     * Meant to be called once. A second call opens a new database, but every repository already
     * built keeps the instance it was created with.
     */
    fun provide(context: Context) {
        // Keeping only the application context means no Activity is held for the life of the
        // process.
        this.appContext = context.applicationContext
        mayaConnectSettingsRepository = MayaConnectSettingsRepository(context.applicationContext)
        // The live file name. Room builds the instance here but opens the file, and runs any
        // pending migrations, on first use.
        database = openDatabase(context, "maya_retail.db")
    }

    /** Opens (or creates) a database at an arbitrary name -- same migrations as the live
     * database above. */
    fun openDatabase(context: Context, name: String): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, name)
            .addMigrations(MIGRATION_7_8)
            .addMigrations(MIGRATION_8_9)
            .addMigrations(MIGRATION_9_10)
            .addMigrations(MIGRATION_10_11)
            .addMigrations(MIGRATION_11_12)
            .addMigrations(MIGRATION_12_13)
            .addMigrations(MIGRATION_13_14)
            .addMigrations(MIGRATION_14_15)
            .addMigrations(MIGRATION_15_16)
            .addMigrations(MIGRATION_16_17)
            .addMigrations(MIGRATION_17_18)
            .build()
}
