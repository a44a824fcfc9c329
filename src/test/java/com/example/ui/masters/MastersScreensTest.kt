/*
 * Drives the products, customers, suppliers, party master and doctors screens from MainActivity
 * after seedStore. Every action is checked on screen and also through the Graph repositories.
 * Records are seeded with the customer, product, supplier and sale builders, and open then logs in
 * and taps a dashboard entry. Screens are awaited with until, which advances the main looper's
 * clock and also sleeps, so that debounced searches and background database queries both get time
 * to land. The catalogue, pairing, connect-id and host tests also start a StubServer with one
 * distributor.
 */
package com.example.ui.masters

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.example.AppTestSupport
import com.example.AppTestSupport.login
import com.example.MainActivity
import com.example.data.MayaConnectSettings
import com.example.database.CustomerEntity
import com.example.database.CustomerLedgerEntity
import com.example.database.DoctorEntity
import com.example.database.ProductEntity
import com.example.database.SupplierEntity
import com.example.di.Graph
import com.example.stubs.AndroidKeyStoreStub
import com.example.stubs.StubServer
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The masters screens, driven from MainActivity on the app's own database; the Maya
 * Connect jobs against the stand-in ERP of stubs/ on 127.0.0.1:3000. (A taller screen, but the
 * default width: Robolectric's dialogs with text fields never go idle on a wider one.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w320dp-h891dp-xhdpi")
class MastersScreensTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Only startErp sets this, so it stays null in tests without a server; tearDown therefore uses
     * ?. calls.
     */
    private var stub: StubServer? = null
    /**
     * Set by open so that tearDown can close the activity it launched.
     */
    private var app: ActivityScenario<MainActivity>? = null

    /**
     * The seeded store's name is what the reminder, pairing and statement checks expect to find.
     */
    @Before fun seed() = AppTestSupport.seedStore()

    @After fun tearDown() {
        // Closes the activity before stopping the server it may still be calling.
        app?.close()
        stub?.stop()
    }

    /** The stand-in ERP, with one distributor, and the app's Maya Connect settings pointing at it. */
    private fun startErp(pointAtIt: Boolean = true): StubServer {
        AndroidKeyStoreStub.install()
        return StubServer.start().also {
            stub = it
            // The only distributor, MC-000001. Its name, GSTIN, licence DL-42 and 45 credit days
            // are what the connect-id test expects to see filled in.
            it.addDistributor(StubServer.Distributor("MC-000001", "Apex Distributors", "Mehta", "9000000001", state = "Delhi",
                gstin = "07ABCDE1234F1Z5", drugLicense = "DL-42", creditDays = 45))
            // With pointAtIt = false the settings are left alone, so the host test must find the
            // server by auto-detect.
            if (pointAtIt) Graph.mayaConnectSettingsRepository.save(MayaConnectSettings(host = "127.0.0.1", port = 3000))
        }
    }

    /** Lets the app's time pass (the lists' 300 ms search debounce runs on the main looper) until [done]. */
    private fun until(done: () -> Boolean) {
        // At most 300 rounds. Each round moves the looper clock 50 ms, which gives 15 s of app
        // time before error is thrown.
        repeat(300) {
            // idleFor moves the paused main looper's clock forward, which fires debounce timers
            // that real waiting alone would not.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            compose.waitForIdle()
            // Checked after the UI has settled, so a match reflects the latest recomposition.
            if (done()) return
            Thread.sleep(100) // Room answers on its own threads: at least 30 s of real time in all
        }
        error("timed out")
    }

    /**
     * Counts matches instead of asserting on one node, so zero or several matches are both fine
     * for presence and absence checks.
     */
    private fun shows(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = until { shows(text) }
    private fun waitGone(text: String) = until { !shows(text) }
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))
    private fun tap(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * index picks among the icons of several rows with the same description, in the order the
     * semantics tree lists them.
     */
    private fun tapIcon(description: String, index: Int = 0) = compose.onAllNodesWithContentDescription(description)[index].performClick()

    /** Logs in and opens a dashboard entry. */
    private fun open(label: String) {
        app = ActivityScenario.launch(MainActivity::class.java)
        compose.login()
        // Finds the dashboard's lazy list by its scroll-to-index action, because an entry further
        // down does not exist as a node until it is scrolled to.
        compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(label))
        tap(label)
        // The screen counts as opened once the Dashboard text has gone.
        until { !shows("Dashboard") }
    }

    /** Types into a search field, waits for [gone] to leave the list, then clears it again. */
    private fun search(label: String, text: String, gone: String) {
        // Checks both halves of the search: typing hides gone, and clearing shows it again, which
        // leaves the list unfiltered for the steps that follow.
        field(label).performTextInput(text)
        waitGone(gone)
        field(label).performTextReplacement("")
        waitFor(gone)
    }

    /**
     * Takes the next activity the app started, or null if it started none.
     */
    private fun nextIntent(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * The last argument is the opening amount; the balance test adds a 250 sale to an opening 500
     * and expects 750.
     */
    private fun customer(id: String, name: String, mobile: String, opening: Double = 0.0) =
        CustomerEntity(id, name, mobile, "Pune", "", 5000.0, 30, opening)

    private fun product(id: String, name: String, composition: String, brand: String = "") =
        ProductEntity(id, name, "", "", "3004", 12.0, null, brand, composition, null, null, "10 Tab", 50.0, 0.0, 0.0, 30.0, 45.0, 0, 0, 0)

    /**
     * An empty connect id leaves the supplier unlinked, so the pairing test expects no request for
     * such a row.
     */
    private fun supplier(id: String, name: String, connectId: String = "") =
        SupplierEntity(id, name, "", "Delhi", "Delhi", "9000000002", "", 30, 0.0, "", "", mayaConnectId = connectId)

    /**
     * Writes a SALE ledger row straight through the DAO, which debits the customer without
     * building an invoice.
     */
    private fun sale(customerId: String, amount: Double) = runBlocking {
        Graph.database.salesDao().insertCustomerLedger(CustomerLedgerEntity(customerId = customerId, date = 1L, type = "SALE", referenceId = "INV/1", debit = amount, credit = 0.0))
    }

    /**
     * The first emission of the active products flow.
     */
    private fun activeProducts() = runBlocking { Graph.masterRepository.getActiveProducts().first() }

    @Test fun productsListSearchAddEditArchive() {
        runBlocking {
            Graph.masterRepository.saveProduct(product("p1", "Amoxycillin 500", "Amoxycillin"))
            Graph.masterRepository.saveProduct(product("p2", "Paracetamol 650", "Paracetamol"))
        }
        open("Products")
        waitFor("Paracetamol 650")
        // Amox matches only p1, so Paracetamol 650 must drop out of the list.
        search("Search products", "Amox", gone = "Paracetamol 650")

        tapIcon("Add Product")
        // Save stays disabled until the required name is filled in.
        compose.onNodeWithText("Save").assertIsNotEnabled()
        field("Product Name *").performTextInput("Colgate Gel")
        field("HSN Code").performTextInput("3306")
        // HSN 3306 shows its category along with a rate, and the saved gel is then expected to
        // carry that 18.0 instead of a typed rate.
        compose.onNodeWithText("Oral Care, Toothpaste, Dental Gels, Mouthwash (18%)").assertExists()
        tap("Save")
        waitFor("Colgate Gel")
        val gel = activeProducts().single { it.name == "Colgate Gel" }
        assertEquals("3306" to 18.0, gel.hsnCode to gel.gstRate)

        // The first Edit icon and activeProducts().first() are expected to be the same product,
        // whose MRP becomes 55.
        tapIcon("Edit", 0)
        field("MRP").performTextReplacement("55")
        tap("Save")
        until { activeProducts().first().mrp == 55.0 }

        // The rows now read Amoxycillin 500, Colgate Gel and Paracetamol 650, so index 2 archives
        // the last one.
        tapIcon("Archive", 2)
        waitGone("Paracetamol 650")
        assertEquals(listOf("Amoxycillin 500", "Colgate Gel"), activeProducts().map { it.name })
    }

    @Test fun substitutesShareTheComposition() {
        runBlocking {
            Graph.masterRepository.saveProduct(product("p1", "Amoxycillin 500", "Amoxycillin 500mg", brand = "Cipla"))
            Graph.masterRepository.saveProduct(product("p2", "Dolo 650", ""))
            Graph.masterRepository.saveProduct(product("p3", "Mox 500", "Amoxycillin 500mg", brand = "Ranbaxy"))
        }
        open("Products")
        waitFor("Mox 500")
        // Index 0 is p1, whose composition matches p3's, so the dialog lists p3 with its brand and
        // pack.
        tapIcon("Substitutes", 0)
        waitFor("Ranbaxy • 10 Tab")
        compose.onNodeWithText("Contains: Amoxycillin 500mg").assertExists()
        tap("Close")

        // Index 1 is p2, whose blank composition matches no other product.
        tapIcon("Substitutes", 1)
        waitFor("No substitutes with the same composition.")
    }

    @Test fun catalogueSyncFillsTheProductMaster() {
        val erp = startErp()
        // Two catalogue items for the distributor; the sync message below expects that count.
        erp.setCatalog("MC-000001", listOf(
            StubServer.CatalogItem("SKU-1", "Azithro 500", 120.0, 70.0, 100.0, 12.0, company = "Zen"),
            StubServer.CatalogItem("SKU-2", "Cetirizine 10", 30.0, 12.0, 25.0, 12.0)))
        runBlocking {
            // s1 carries the distributor's connect id, which links it to the catalogue set above.
            Graph.masterRepository.saveSupplier(supplier("s1", "Apex Distributors", "MC-000001"))
            Graph.masterRepository.saveProduct(product("p1", "Amoxycillin 500", "Amoxycillin"))
        }
        open("Products")
        waitFor("Amoxycillin 500")
        tapIcon("Sync Catalog")
        waitFor("2 products Maya ERP se sync ho gaye.")
        waitFor("Azithro 500")
        // The synced items join the existing p1 in name order, and no product is duplicated.
        assertEquals(listOf("Amoxycillin 500", "Azithro 500", "Cetirizine 10"), activeProducts().map { it.name })
        tap("OK")
        waitGone("sync ho gaye")
    }

    @Test fun customersListWithBalancesSearchAddArchive() {
        runBlocking {
            Graph.masterRepository.saveCustomer(customer("c1", "Ravi Kumar", "9876500001", opening = 500.0))
            Graph.masterRepository.saveCustomer(customer("c2", "Sunita Rao", "9876500002"))
        }
        sale("c1", 250.0)
        open("Customers")
        waitFor("Sunita Rao")
        // 500 opening plus the 250 sale gives 750.00.
        compose.onNodeWithText("Balance: ₹750.00").assertExists()
        search("Search customers", "Sun", gone = "Ravi Kumar")

        tapIcon("Add Customer")
        compose.onNodeWithText("Save").assertIsNotEnabled()
        field("Name *").performTextInput("Meena Shah")
        field("Mobile").performTextInput("9876500003")
        tap("Save")
        waitFor("Meena Shah")

        // After the add, c1 sits second in name order, between the new customer and c2, so index 1
        // archives it.
        tapIcon("Archive", 1)
        waitGone("Ravi Kumar")
        assertEquals(listOf("Meena Shah", "Sunita Rao"), runBlocking { Graph.masterRepository.getActiveCustomers().first().map { it.name } })
    }

    @Test fun whatsAppReminderOfTheBalance() {
        runBlocking {
            // The space in the mobile is dropped in the phone parameter, which also gains the 91
            // prefix: 919876500001.
            Graph.masterRepository.saveCustomer(customer("c1", "Ravi Kumar", "98765 00001", opening = 500.0))
            Graph.masterRepository.saveCustomer(customer("c2", "Sunita Rao", "9876500002"))
        }
        open("Customers")
        waitFor("Sunita Rao")
        // Index 1 is c2, which has no balance, so a toast appears and no intent is started.
        tapIcon("WhatsApp Reminder", 1)
        assertEquals("Grahak par koi baaki nahi hai!", ShadowToast.getTextOfLatestToast())
        assertNull(nextIntent())

        tapIcon("WhatsApp Reminder", 0)
        val intent = nextIntent()!!
        assertEquals(Intent.ACTION_VIEW to "com.whatsapp", intent.action to intent.`package`)
        assertEquals("919876500001", intent.data!!.getQueryParameter("phone"))
        val text = intent.data!!.getQueryParameter("text")!!
        // Asterisks wrap the customer's name, the 500.00 balance and the seeded store's name.
        assertTrue(text, text.contains("*Ravi Kumar*") && text.contains("*₹500.00*") && text.contains("*Sai Medical*"))
    }

    @Test fun suppliersListSearchAddEditArchive() {
        runBlocking {
            Graph.masterRepository.saveSupplier(supplier("s1", "Apex Distributors"))
            Graph.masterRepository.saveSupplier(supplier("s2", "Bharat Pharma"))
        }
        open("Suppliers")
        waitFor("Bharat Pharma")
        search("Search suppliers", "Bharat", gone = "Apex Distributors")

        tapIcon("Add Supplier")
        compose.onNodeWithText("Save").assertIsNotEnabled()
        field("Supplier Name *").performTextInput("Care Agencies")
        // Typed in lower case; the final assertion expects it stored in upper case.
        field("GSTIN").performTextInput("27aapfu0939f1zv")
        tap("Save")
        waitFor("Care Agencies")

        // Index 0 is s1, whose mobile is checked after the edit.
        tapIcon("Edit", 0)
        field("Mobile").performTextReplacement("9111111111")
        tap("Save")
        waitFor("9111111111")

        // The rows are now s1, s2 and the new supplier, so index 1 archives s2.
        tapIcon("Archive", 1)
        waitGone("Bharat Pharma")
        val active = runBlocking { Graph.masterRepository.getActiveSuppliers().first() }
        assertEquals(listOf("Apex Distributors" to "9111111111", "Care Agencies" to "27AAPFU0939F1ZV"),
            active.map { it.name to if (it.id == "s1") it.mobile else it.gstin })
    }

    @Test fun pairingRequestIsResentToTheDistributor() {
        val erp = startErp()
        runBlocking {
            Graph.masterRepository.saveSupplier(supplier("s1", "Apex Distributors", "MC-000001"))
            Graph.masterRepository.saveSupplier(supplier("s2", "Bharat Pharma"))
        }
        open("Suppliers")
        waitFor("Bharat Pharma")
        // Only s1 has a connect id, so the single Resend Pairing icon belongs to it.
        tapIcon("Resend Pairing")
        waitFor("Maya ERP ko connect karne ki request bhej di gayi hai.")
        tap("OK")
        val request = erp.pairingRequests().single()
        // The request carries the distributor id and the seeded store's name.
        assertEquals("MC-000001" to "Sai Medical", request.getString("distributorMayaConnectId") to request.getString("retailerName"))

        // A connect id that is no valid Maya Connect id is saved without a pairing request.
        tapIcon("Add Supplier")
        field("Maya Connect ID").performTextInput("XYZ")
        field("Supplier Name *").performTextInput("Care Agencies")
        tap("Save")
        waitFor("Care Agencies")
        // The count is still 1, so saving with an invalid id sent nothing.
        assertEquals(1, erp.pairingRequests().size)
    }

    @Test fun connectIdFillsTheSupplierForm() {
        startErp()
        runBlocking { Graph.masterRepository.saveSupplier(supplier("s2", "Bharat Pharma")) }
        open("Suppliers")
        waitFor("Bharat Pharma")
        tapIcon("Add Supplier")
        // Lower-case input of an id the server does not know, so fetching fails and nothing is
        // loaded.
        field("Maya Connect ID").performTextInput("mc-000009")
        tap("Fetch Details")
        waitFor("Failed to connect")
        assertTrue(!shows("Details loaded"))

        // The same id in lower case is accepted, and the saved supplier below carries it in upper
        // case.
        field("Maya Connect ID").performTextReplacement("mc-000001")
        tap("Fetch Details")
        waitFor("Details loaded")
        tap("Save")
        // Saving a supplier that has a valid connect id sends a pairing request and shows the
        // confirmation dialog.
        waitFor("Maya ERP ko connect karne ki request")
        tap("OK")
        // The fetched supplier sorts ahead of s2, so first() picks it.
        val apex = runBlocking { Graph.masterRepository.getActiveSuppliers().first() }.first()
        assertEquals(listOf("Apex Distributors", "07ABCDE1234F1Z5", "DL-42", "45", "MC-000001"),
            listOf(apex.name, apex.gstin, apex.drugLicense, apex.creditDays.toString(), apex.mayaConnectId))
    }

    @Test fun erpHostIsSetOrAutoDetected() {
        startErp(pointAtIt = false)
        runBlocking {
            Graph.masterRepository.saveSupplier(supplier("s1", "Apex Distributors"))
            Graph.masterRepository.saveSupplier(supplier("s2", "Bharat Pharma"))
        }
        open("Suppliers")
        waitFor("Bharat Pharma")
        tapIcon("ERP Server")
        compose.onNodeWithText("Save").assertIsNotEnabled()
        tap("Auto-detect")
        waitFor("✓ Maya ERP mil gaya: 127.0.0.1:3000")
        // Auto-detect writes the found host and port into the settings without Save being tapped.
        assertEquals("127.0.0.1" to 3000, Graph.mayaConnectSettingsRepository.settings.value.let { it.host to it.port })

        // A full URL is accepted: the scheme is stripped and the host and port are read from the
        // rest.
        field("ERP IP : Port").performTextReplacement("http://192.168.1.20:3001")
        tap("Save")
        until { Graph.mayaConnectSettingsRepository.settings.value.host == "192.168.1.20" }
        assertEquals(3001, Graph.mayaConnectSettingsRepository.settings.value.port)
    }

    @Test fun partyMasterTabsOverTheLists() {
        runBlocking {
            Graph.masterRepository.saveCustomer(customer("c1", "Ravi Kumar", "9876500001"))
            Graph.masterRepository.saveCustomer(customer("c2", "Sunita Rao", "9876500002"))
            Graph.masterRepository.saveSupplier(supplier("s1", "Apex Distributors"))
            Graph.masterRepository.saveSupplier(supplier("s2", "Bharat Pharma"))
            Graph.doctorRepository.saveDoctor(DoctorEntity("d1", "Dr. Anil Mehta"))
            Graph.doctorRepository.saveDoctor(DoctorEntity("d2", "Dr. Kavita Joshi"))
        }
        open("Party Master")
        // Party Master opens on the customers tab.
        waitFor("Sunita Rao")
        tap("Suppliers")
        waitFor("Bharat Pharma")
        assertTrue(!shows("Sunita Rao"))
        tap("Doctors")
        waitFor("Dr. Kavita Joshi")
        tap("Customers")
        // Tapping a customer opens that customer's ledger.
        tap("Ravi Kumar")
        waitFor("Current Balance")
    }

    @Test fun khataLedgerTakesAPaymentAndSharesTheStatement() {
        runBlocking {
            Graph.masterRepository.saveCustomer(customer("c1", "Ravi Kumar", "9876500001"))
            Graph.masterRepository.saveCustomer(customer("c2", "Sunita Rao", "9876500002"))
        }
        sale("c1", 1200.0)
        open("Customers")
        waitFor("Sunita Rao")
        tap("Ravi Kumar")
        waitFor("₹1200.00")
        compose.onNodeWithText("SALE").assertExists()

        tap("Take Payment")
        // Saving without an amount must fail with the validation message.
        tap("Save Payment")
        waitFor("Kripya valid amount darj karein (> 0)")
        tap("Take Payment")
        field("Amount *").performTextInput("200")
        tap("UPI")
        field("Reference").performTextInput("TXN9")
        tap("Save Payment")
        waitFor("₹200.00 safaltapoorvak jama kiye gaye!")
        // 1200 - 200 leaves 1000.00 outstanding.
        waitFor("₹1000.00")
        waitFor("RECEIPT") // the ledger's flow may answer after the balance's

        tapIcon("Share Statement")
        val text = Uri.parse(nextIntent()!!.dataString).getQueryParameter("text")!!
        // The sale is dated 1L and the receipt now, so the receipt coming first means the
        // statement lists the newest entries first.
        assertTrue(text, text.contains("UDHAR KHATA STATEMENT") && text.contains("Kul Baaki: *₹1000.00*") &&
            text.indexOf("[RECEIPT]: -₹200.00") < text.indexOf("[SALE]: +₹1200.00"))
    }

    @Test fun doctorsListSearchAddEditActivate() {
        runBlocking {
            Graph.doctorRepository.saveDoctor(DoctorEntity("d1", "Dr. Anil Mehta", registrationNumber = "MCI-101"))
            Graph.doctorRepository.saveDoctor(DoctorEntity("d2", "Dr. Kavita Joshi", specialization = "Paediatrics"))
        }
        open("Doctors")
        waitFor("Dr. Kavita Joshi")
        search("Search doctors", "Kavita", gone = "Dr. Anil Mehta")

        tapIcon("Add Doctor")
        compose.onNodeWithText("Save").assertIsNotEnabled()
        field("Doctor Name *").performTextInput("Dr. Ramesh Gupta")
        field("Registration No.").performTextInput("MCI-555")
        tap("Save")
        waitFor("Dr. Ramesh Gupta")

        tapIcon("Edit", 0)
        field("City").performTextReplacement("Pune")
        tap("Save")
        waitFor("Pune")

        // Only the second row is switched off; allDoctors is expected in the same order as the
        // rows, with the edited city on the first.
        tapIcon("Active", 1)
        waitFor("Inactive")
        val doctors = runBlocking { Graph.doctorRepository.allDoctors.first() }
        assertEquals(listOf(true, false, true), doctors.map { it.isActive })
        assertEquals("Pune", doctors.first().city)
    }
}
