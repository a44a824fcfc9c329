/*
 * Runs the order, catalogue, pairing, settings, invoice-inward and registration jobs through their
 * view models and OrderRepository against a StubServer, then checks the rules beneath them
 * directly. setUp gives each test a fresh stub with one distributor, a saved company, supplier and
 * product, and connect settings aimed at the stub's host and port. goCloud switches a test to
 * cloud mode by registering this install's public key with the stub. View models made through vm
 * are tracked, so tearDown can cancel them and wait for them to finish before the stub stops and
 * the database closes. Results are read through awaitMain, which runs the main looper that
 * viewModelScope works on.
 */
package com.example.data

import android.app.Application
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.TestDb
import com.example.awaitMain
import com.example.database.CompanyEntity
import com.example.database.ProductEntity
import com.example.database.SupplierEntity
import com.example.stubs.AndroidKeyStoreStub
import com.example.stubs.StubServer
import com.example.ui.screens.masters.ProductViewModel
import com.example.ui.screens.masters.SupplierViewModel
import com.example.ui.screens.orders.DistributorOrderViewModel
import com.example.ui.screens.orders.OrderSubmissionResult
import com.example.ui.screens.settings.SettingsViewModel
import java.security.KeyPairGenerator
import javax.crypto.AEADBadTagException
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The Maya Connect jobs through their view models and
 * OrderRepository, against the stand-in ERP (127.0.0.1:3000), cloud relay and registration server
 * of stubs/; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MayaConnectJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test opens its own TestDb here.
     */
    private val t = TestDb()
    private val db = t.db
    /**
     * lateinit because setUp starts it, and failedSendIsQueuedAndResent stops it and then replaces
     * it through startStub.
     */
    private lateinit var stub: StubServer
    // Built as di/Graph builds them.
    private val connect = MayaConnectSettingsRepository(t.context)
    private val client = MayaConnectClient()
    /**
     * OrderRepository is given a PurchaseRepository so that an accepted invoice can be inwarded as
     * a purchase bill and batch stock on this same database.
     */
    private val orders = OrderRepository(db.orderDao(), connect, client, t.companyRepository,
        PurchaseRepository(db.purchaseDao(), db.inventoryDao(), db.productDao(), db.supplierDao(), db), db)
    /**
     * Collected so that tearDown can cancel each scope and wait for it.
     */
    private val vms = mutableListOf<ViewModel>()

    /**
     * The retailer connect ID the jobs are expected to use; the pairing test checks that the
     * settings hold it afterwards, though setUp never stores it.
     */
    private val retailer = "MRT-SHREEMEDICALS01"
    /**
     * Its mayaConnectId, GSTIN, licence and 45 credit days match the distributor that startStub
     * registers, so orders route to that distributor and the profile test can compare field by
     * field.
     */
    private val distributor = SupplierEntity("sup1", "Apex Distributors", "07ABCDE1234F1Z5", "", "Delhi", "9000000001", "", 45, 0.0, "DL-42", "Mehta", mayaConnectId = "MC-000001")
    /**
     * Product p1 is also the product the stub's invoice line names, so inwarded stock lands on it.
     */
    private val paracetamol = ProductEntity("p1", "Paracetamol 500", "PCM", "", "3004", 12.0, null, "", "", null, null, "10", 80.0, 50.0, 50.0, 50.0, 70.0, 0, 0, 0)

    @Before
    fun setUp() = runBlocking {
        // Installed before anything reaches MayaConnectCrypto or the encrypted token kept in
        // settings.
        AndroidKeyStoreStub.install()
        startStub()
        // The business name saved here is what the pairing request and the install record carry.
        t.companyRepository.saveCompany(CompanyEntity("shree-medicals-01", "Shree Medicals", "Shree", "R. Shah", "MG Road", "Delhi", "110001",
            "9000000009", "", "", "", "2024-04-01", "2025-03-31", "INV", 1, businessType = "Retail"))
        t.masterRepository.saveSupplier(distributor)
        t.masterRepository.saveProduct(paracetamol)
        // Tests that need other settings overwrite these: autoDetect resets them to defaults and
        // goCloud switches the mode.
        connect.save(MayaConnectSettings(host = "127.0.0.1", port = 3000))
    }

    @After
    fun tearDown() {
        // Cancelling only marks the jobs as cancelled; the wait below lets them actually complete.
        vms.forEach { it.viewModelScope.cancel() }
        // A refresh still running would open the database again once it is closed.
        awaitMain { vms.all { it.viewModelScope.coroutineContext[Job]!!.isCompleted }.takeIf { it } }
        stub.stop()
        t.close()
    }

    /**
     * A new server each time, so after a stop the distributor has to be registered again.
     */
    private fun startStub() {
        stub = StubServer.start()
        // These values come back unchanged in distributorProfileFillsTheSupplierForm's expected
        // DistributorProfileDto.
        stub.addDistributor(StubServer.Distributor("MC-000001", "Apex Distributors", "Mehta", "9000000001", state = "Delhi",
            gstin = "07ABCDE1234F1Z5", drugLicense = "DL-42", creditDays = 45))
    }

    private fun goCloud() {
        // The relay needs this install's public key to check the retailer's signature on what it
        // receives.
        stub.registerRetailer(retailer, "s3cret", MayaConnectCrypto.publicKeyPem())
        connect.save(MayaConnectSettings(MayaConnectMode.CLOUD, apiToken = "s3cret", retailerConnectId = retailer))
    }

    /**
     * Registers every view model for tearDown; tests should build view models only through this.
     */
    private fun <T : ViewModel> vm(v: T) = v.also { vms += it }
    /**
     * Each call builds a new view model, as a freshly opened screen would.
     */
    private fun orderScreen() = vm(DistributorOrderViewModel(orders, t.masterRepository, t.companyRepository))
    /**
     * Reads the saved order; the !! fails the test if it is missing.
     */
    private fun order(id: String) = runBlocking { orders.getOrderById(id)!! }
    /**
     * 11 units of p1 in batch B7, 1 of them free, so the inward test expects 10 billed and 11
     * received.
     */
    private fun invoiceLine() = StubServer.InvoiceLine("p1", 11, "B7", "12/2030", 50.0, mrp = 80.0, gstRate = 12.0, freeQty = 1)

    /** The create-order screen's cart, sent. */
    private fun placeOrder(): OrderSubmissionResult = orderScreen().run {
        // 10 units under the scheme text "10+1", which the stub receives unchanged on the order
        // line.
        addToCart(paracetamol, 10, "10+1")
        submitOrder(distributor, "Urgent")
        // Waits until submittedOrderResult is no longer null.
        awaitMain { submittedOrderResult.value }
    }

    @Test
    fun catalogueIsImportedIntoTheProductMaster() {
        // Two catalogue items; only the first names a company, which becomes the product's brand.
        stub.setCatalog("MC-000001", listOf(
            StubServer.CatalogItem("SKU-1", "Azithro 500", 120.0, 70.0, 100.0, 12.0, company = "Zen"),
            StubServer.CatalogItem("SKU-2", "Cetirizine 10", 30.0, 12.0, 25.0, 12.0)))
        val screen = vm(ProductViewModel(t.masterRepository, orders))
        screen.syncCatalog()
        // The count in the message follows the number of items synced, here 2.
        assertEquals("2 products Maya ERP se sync ho gaye.", awaitMain { screen.catalogSyncMessage.value })
        // Imported products are keyed by the SKU with an "erp-" prefix (SKU-1 becomes erp-SKU-1),
        // and the SKU is also stored as the barcode.
        val azithro = runBlocking { t.masterRepository.getProductById("erp-SKU-1")!! }
        assertEquals(listOf("Azithro 500", "SKU-1", 120.0, 70.0, "Zen"), listOf(azithro.name, azithro.barcode, azithro.mrp, azithro.purchaseRate, azithro.brand))
    }

    @Test
    fun pairingRequestGoesToTheDistributor() {
        val screen = vm(SupplierViewModel(t.masterRepository, t.companyRepository, connect, client))
        screen.reSendPairingRequest(distributor)
        assertTrue(awaitMain { screen.pairingMessage.value }.startsWith("✓"))
        // Exactly one request reaches the stub; approval is required and the request waits in the
        // pending status.
        val request = stub.pairingRequests().single()
        assertEquals(listOf("MC-000001", retailer, "Shree Medicals", true, "PENDING_APPROVAL"), listOf(request.getString("distributorMayaConnectId"),
            request.getString("retailerConnectId"), request.getString("retailerName"), request.getBoolean("requireApproval"), request.getString("status")))
        // After the request the settings hold the retailer ID, although the test never set it.
        assertEquals(retailer, connect.settings.value.retailerConnectId)
    }

    @Test
    fun distributorProfileFillsTheSupplierForm() {
        val screen = vm(SupplierViewModel(t.masterRepository, t.companyRepository, connect, client))
        // Looked up with a leading space and in lower case, yet the profile comes back for the
        // stub's MC-000001 record.
        val profile = runBlocking { screen.fetchDistributorProfile(" mc-000001") }.getOrThrow()
        assertEquals(DistributorProfileDto("MC-000001", "Apex Distributors", "Mehta", "9000000001", "", "", "Delhi", "07ABCDE1234F1Z5", "DL-42", 45), profile)
    }

    @Test
    fun autoDetectFindsTheErpOnThisMachine() {
        // Settings back at their defaults, so auto-detect has to find the host and port on its own
        // and then save them.
        connect.save(MayaConnectSettings())
        val screen = vm(SettingsViewModel(t.settingsRepository, connect, client))
        screen.autoDetectErp(MayaConnectMode.LOCAL_NETWORK, "", "https://cloud.vendor.example", "")
        // connectionTest can show other messages first; takeIf waits for the one that starts with
        // the check mark.
        assertEquals("✓ Maya ERP mil gaya: 127.0.0.1:3000", awaitMain { screen.connectionTest.value?.takeIf { it.startsWith("✓") } })
        assertEquals("127.0.0.1" to 3000, connect.settings.value.let { it.host to it.port })
    }

    @Test
    fun settingsKeepTheTokenEncryptedAndTestTheConnection() {
        val screen = vm(SettingsViewModel(t.settingsRepository, connect, client))
        // The first check runs with the settings from setUp, before any token has been saved.
        screen.testMayaConnect(connect.settings.value)
        assertEquals("Maya Connect ERP stand-in online", awaitMain { screen.connectionTest.value })
        // Registered without a public key; the connection test below only has to authenticate.
        stub.registerRetailer(retailer, "s3cret", null)
        // The token has spaces around it and the retailer ID is lower case; the reload below shows
        // them trimmed and upper-cased.
        screen.saveMayaConnect(MayaConnectMode.CLOUD, "", 3000, " s3cret ", "https://cloud.vendor.example", retailer.lowercase())
        val stored = t.context.getSharedPreferences("maya_connect_settings", 0).all
        // No stored preference value contains the token as plain text.
        assertFalse(stored.values.any { it.toString().contains("s3cret") })
        // A new repository instance reads back from the preferences, so this proves the encrypted
        // token can be recovered.
        val reloaded = MayaConnectSettingsRepository(t.context).settings.value
        assertEquals(listOf("s3cret", retailer), listOf(reloaded.apiToken, reloaded.retailerConnectId))
        screen.testMayaConnect(reloaded)
        assertEquals("Maya Connect Cloud authenticated.", awaitMain { screen.connectionTest.value?.takeIf { it.contains("Cloud") } })
    }

    @Test
    fun orderIsSentToTheDistributorErp() {
        val sent = placeOrder()
        // The ack token the ERP returns becomes the order's erpReferenceId below.
        assertEquals(listOf("SYNCED", "ERP-PO-0001"), listOf(sent.erpSyncStatus, sent.erpAckToken))
        val po = stub.receivedOrders().single()
        assertEquals(listOf(sent.orderId, sent.orderNumber, "sup1", "MC-000001", retailer, "Urgent"), listOf("localOrderId", "orderNumber",
            "supplierId", "distributorMayaConnectId", "retailerConnectId", "remarks").map { po.getString(it) })
        val line = po.getJSONArray("items").getJSONObject(0)
        // The rate of 50.0 and the scheme text travel on the single order line.
        assertEquals(listOf("p1", 10, 50.0, "10+1"), listOf(line.getString("productId"), line.getInt("quantity"), line.getDouble("rate"), line.getString("scheme")))
        assertEquals(listOf("ACCEPTED", "SYNCED", "ERP-PO-0001"), order(sent.orderId).let { listOf(it.status, it.syncStatus, it.erpReferenceId) })
    }

    @Test
    fun orderIsSentEncryptedAndSignedThroughTheCloud() {
        goCloud()
        val sent = placeOrder()
        assertEquals("SYNCED", sent.erpSyncStatus)
        // The relay opened it with the distributor's key and checked the retailer's signature.
        val kept = stub.order(sent.orderNumber)!!
        assertEquals(listOf(sent.erpAckToken, sent.orderId), listOf(kept.getString("cloudDocumentId"), kept.getJSONObject("payload").getString("localOrderId")))
    }

    @Test
    fun invoicedOrderIsVerifiedAndInwardedAndTheAcceptanceAcknowledged() {
        val sent = placeOrder()
        // In local mode the invoice is keyed by the ERP's ack token, while
        // cloudInvoiceIsPulledOpenedAndAcknowledged keys it by order number.
        stub.invoiceOrder(sent.erpAckToken!!, listOf(invoiceLine()))
        val screen = orderScreen()
        // retryPending returns the refresh Job, which is awaited before the status is read.
        val refresh = screen.retryPending()
        awaitMain { refresh.isCompleted.takeIf { it } }
        assertEquals("INVOICED", order(sent.orderId).status)
        val line = runBlocking { screen.getInwardVerifications(sent.orderId).first() }.single()
        // billedQty is invoiced minus free, 11 − 1 = 10; receivedQty starts at the invoiced 11 and
        // the line starts unverified.
        assertEquals(listOf("B7", "12/2030", 11, 1, 10, 11, false), listOf(line.batchNumber, line.expiryDate, line.invoicedQty, line.freeQty,
            line.billedQty, line.receivedQty, line.isVerified))

        var message: String? = null
        screen.confirmAllAcceptedItems(sent.orderId) { _, m -> message = m }
        assertEquals("1 received item(s) verified", awaitMain { message })
        var inward: Pair<Boolean, String>? = null
        // Inwarding runs only after every line has been verified by the step above.
        screen.acceptAndInwardOrder(sent.orderId) { ok, m -> inward = ok to m }
        assertTrue(awaitMain { inward }.first)

        val invoice = runBlocking { db.orderDao().getInvoiceForOrderOnce(sent.orderId)!! }
        val purchase = runBlocking { db.purchaseDao().bySupplierNumber("sup1", invoice.invoiceNumber) }.single()
        // The purchase bill is a credit bill for exactly the invoice total.
        assertEquals(listOf("CREDIT", invoice.totalAmount), listOf(purchase.purchaseType, purchase.netAmount))
        val batch = runBlocking { db.inventoryDao().getBatchByNumber("p1", "B7")!! }
        // All 11 units enter stock, the free one included.
        assertEquals(11L, runBlocking { db.inventoryDao().availableQuantity(batch.id) })
        assertEquals("ACCEPTED", stub.invoiceDecisions().single().getString("decision"))
        // The order ends as delivered only once the inward is done and the acceptance has been
        // sent.
        assertEquals(listOf("DELIVERED", "SYNCED"), order(sent.orderId).let { listOf(it.status, it.syncStatus) })
    }

    @Test
    fun deliveryReportedByTheDistributorWaitsForTheInward() {
        val sent = placeOrder()
        // The distributor already reports the order as delivered.
        stub.invoiceOrder(sent.erpAckToken!!, listOf(invoiceLine()), status = "DELIVERED")
        runBlocking { orders.refreshOrderStatuses() }
        // The local order stays at invoiced until the retailer verifies and inwards the goods.
        assertEquals("INVOICED", order(sent.orderId).status)
        assertEquals(1, runBlocking { orders.getInwardVerifications(sent.orderId).first() }.size)
    }

    @Test
    fun rejectionWaitsInTheQueueUntilTheDistributorTakesIt() {
        val sent = placeOrder()
        stub.invoiceOrder(sent.erpAckToken!!, listOf(invoiceLine()))
        runBlocking { orders.refreshOrderStatuses() }
        // From here on the ERP refuses every call, so the rejection cannot be delivered.
        stub.erpApiToken = "locked" // the ERP now refuses every call
        var rejected = false
        orderScreen().rejectEntireOrder(sent.orderId, "Short expiry") { rejected = true }
        awaitMain { rejected.takeIf { it } }
        // The order is cancelled locally at once, while the decision waits in the posting-control
        // queue as pending.
        assertEquals(listOf("CANCELLED", "PENDING"), order(sent.orderId).let { listOf(it.status, it.syncStatus) })
        assertEquals(1, runBlocking { db.postingControlDao().decisions() }.size)

        stub.erpApiToken = null
        // With the ERP open again, the queued decision is sent and removed from the queue.
        runBlocking { orders.retryInvoiceDecisions() }
        assertEquals(listOf("REJECTED", "Short expiry"), stub.invoiceDecisions().single().let { listOf(it.getString("decision"), it.getString("reason")) })
        assertEquals(0, runBlocking { db.postingControlDao().decisions() }.size)
        assertEquals("SYNCED", order(sent.orderId).syncStatus)
    }

    @Test
    fun cloudInvoiceIsPulledOpenedAndAcknowledged() {
        goCloud()
        val sent = placeOrder()
        // In cloud mode the invoice is published under the order number rather than the ack token.
        stub.invoiceOrder(sent.orderNumber, listOf(invoiceLine()))
        runBlocking { orders.refreshOrderStatuses() }
        val invoice = runBlocking { db.orderDao().getInvoiceForOrderOnce(sent.orderId)!! }
        // The stored invoice is linked back to the local order id and to the cloud document the
        // order was sent as.
        assertEquals(listOf(sent.orderId, sent.erpAckToken), listOf(invoice.sourcePoReference, invoice.sourceCloudDocumentId))
        val line = runBlocking { orders.getInwardVerifications(sent.orderId).first() }.single()
        assertEquals(listOf("B7", 11), listOf(line.batchNumber, line.invoicedQty))
        runBlocking { orders.rejectEntireOrder(sent.orderId, "Wrong item") }
        val ack = stub.invoiceDecisions().single()
        // Rejecting the order acknowledges the invoice's cloud document as not accepted.
        assertEquals(listOf(invoice.documentId, false), listOf(ack.getString("documentId"), ack.getBoolean("accepted")))
    }

    @Test
    fun installIsRegisteredOnceThenPinged() {
        // sync returns before its network work is done, so each result is awaited on the stub.
        CentralRegistration.sync(t.context, t.companyRepository)
        val install = awaitMain { stub.installs().singleOrNull() }
        CentralRegistration.sync(t.context, t.companyRepository)
        val ping = awaitMain { stub.pings().singleOrNull() }
        assertEquals(listOf("Shree Medicals", install.getString("deviceId")), listOf(install.getString("storeName"), ping.getString("deviceId")))
        // The second sync only pings under the same deviceId; it does not register the install
        // again.
        assertEquals(1, stub.installs().size)
    }

    // ---- the rules the jobs rest on ----

    @Test
    fun invalidConnectIdsAreRefused() {
        // APEX is not a valid connect ID, so the order is refused before anything is stored.
        val refused = runCatching { runBlocking { orders.placeDistributorOrder("sup1", "APEX", listOf(OrderCartItem(paracetamol, 1, 50.0, "")), "") } }
        assertEquals("Supplier ki valid Maya Connect ID required hai", refused.exceptionOrNull()?.message)
        assertEquals(0, runBlocking { db.orderDao().getOrderCount() })
        val cloud = MayaConnectSettings(MayaConnectMode.CLOUD, apiToken = "s3cret", retailerConnectId = "RETAILER-1")
        // Cloud settings that hold only a token and a retailer ID count as incomplete, without any
        // call to the server.
        assertEquals(MayaConnectResult.Failure("Maya Connect configuration incomplete hai.", false), runBlocking { client.test(cloud) })
    }

    @Test
    fun failedSendIsQueuedAndResent() {
        // With the stub down, the send fails.
        stub.stop()
        val sent = runBlocking { orders.placeDistributorOrder("sup1", "MC-000001", listOf(OrderCartItem(paracetamol, 5, 50.0, "")), "") }
        assertEquals("FAILED", sent.syncStatus)
        val queued = runBlocking { db.orderDao().getDueRetries(Long.MAX_VALUE) }.single()
        // The first failure records one attempt and schedules the next for later.
        assertTrue(queued.attemptCount == 1 && queued.nextAttemptAt > System.currentTimeMillis())
        // Nothing is due yet, so the retry pass sends nothing.
        assertEquals(0, runBlocking { orders.retryPendingOrders() })

        startStub()
        runBlocking { db.orderDao().upsertRetry(queued.copy(nextAttemptAt = 0L)) } // its backoff has passed
        // The one due entry is sent and then removed from the queue.
        assertEquals(1, runBlocking { orders.retryPendingOrders() })
        assertEquals(sent.orderId, stub.receivedOrders().single().getString("localOrderId"))
        assertEquals("SYNCED", order(sent.orderId).syncStatus)
        assertTrue(runBlocking { db.orderDao().getDueRetries(Long.MAX_VALUE) }.isEmpty())
    }

    @Test
    fun tamperedCloudDocumentIsRefused() {
        val me = MayaConnectCrypto.publicKeyPem()
        // Sealed for this install's own key, so the same key opens it.
        val sealed = MayaConnectCrypto.encryptAndSign("""{"invoiceNumber":"INV-9"}""".toByteArray(), me)
        assertEquals("""{"invoiceNumber":"INV-9"}""", String(MayaConnectCrypto.decryptAndVerify(sealed, me)))
        // One byte of the ciphertext is changed; the authenticated decryption then fails its tag
        // check.
        val altered = Base64.decode(sealed.encryptedPayload, Base64.DEFAULT).also { it[0] = (it[0] + 1).toByte() }
        assertThrows(AEADBadTagException::class.java) {
            MayaConnectCrypto.decryptAndVerify(sealed.copy(encryptedPayload = Base64.encodeToString(altered, Base64.NO_WRAP)), me)
        }
        val stranger = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().public
        val strangerPem = "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(stranger.encoded, Base64.NO_WRAP) + "\n-----END PUBLIC KEY-----"
        // decryptAndVerify checks the signature against the key it is given; with an unrelated RSA
        // key the check fails and no payload is returned.
        val forged = assertThrows(IllegalArgumentException::class.java) { MayaConnectCrypto.decryptAndVerify(sealed, strangerPem) }
        assertEquals("Invoice signature verification failed", forged.message)
    }
}
