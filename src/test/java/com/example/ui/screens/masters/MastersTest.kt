/*
 * Tests the master-data repositories and view models on a test database. Products, customers,
 * suppliers and doctors are saved, found by search, and archived or deactivated. View-model checks
 * go through await, which keeps a collector on the StateFlow and waits for the expected mapped
 * value. Each check therefore passes only once the flow reflects the preceding calls.
 */
package com.example.ui.screens.masters

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.TestDb
import com.example.awaitMain
import com.example.database.CustomerEntity
import com.example.database.CustomerLedgerEntity
import com.example.database.DoctorEntity
import com.example.database.ProductEntity
import com.example.database.SupplierEntity
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MastersTest {
    private val t = TestDb()

    @After
    fun close() = t.close()

    /** Subscribes as a screen's collectAsState does, then waits until the list reads as [expected]. */
    private fun <T, R> ViewModel.await(flow: StateFlow<List<T>>, expected: R, read: (List<T>) -> R) {
        viewModelScope.launch { flow.collect {} }
        // takeIf yields null until read(it) equals expected, so awaitMain keeps polling until
        // then.
        awaitMain { flow.value.takeIf { read(it) == expected } }
    }

    @Test
    fun productSaveSearchArchive() = runBlocking<Unit> {
        val repo = t.masterRepository
        // A local builder in which only name and composition vary.
        fun product(name: String, composition: String) = ProductEntity(name = name, shortName = name, barcode = "", hsnCode = "3004",
            gstRate = 12.0, manufacturerId = null, brand = "", composition = composition, categoryId = null, unitId = null, packSize = "10",
            mrp = 30.0, ptr = 20.0, pts = 19.0, purchaseRate = 20.0, salesRate = 30.0, minStock = 0, maxStock = 0, reorderLevel = 0)
        val dolo = product("Dolo 650", "Paracetamol").also { repo.saveProduct(it) }
        repo.saveProduct(product("Crocin", "Paracetamol"))
        // The query matches the shared composition rather than the names, and results come in name
        // order.
        assertEquals(listOf("Crocin", "Dolo 650"), repo.searchProducts("paracet").first().map { it.name })
        repo.archiveProduct(dolo)
        assertEquals(listOf("Crocin"), repo.getActiveProducts().first().map { it.name })
    }

    @Test
    fun customersListWithBalancesSearchAndArchive() = runBlocking<Unit> {
        val vm = CustomerViewModel(t.masterRepository, t.companyRepository)
        // Asha starts with an opening balance of 100.
        val asha = CustomerEntity(name = "Asha", mobile = "9876500001", address = "", gstin = "", creditLimit = 0.0, creditDays = 30, openingBalance = 100.0)
        vm.saveCustomer(asha)
        vm.saveCustomer(CustomerEntity(name = "Bala", mobile = "9876500002", address = "", gstin = "", creditLimit = 0.0, creditDays = 0, openingBalance = 0.0))
        vm.await(vm.customersWithBalance, listOf("Asha", "Bala")) { list -> list.map { it.name } }
        // A SALE ledger entry of 500 written straight to the DAO raises Asha's balance from 100 to
        // 600, while Bala stays at 0.
        t.db.returnDao().insertCustomerLedger(CustomerLedgerEntity("l1", asha.id, 1L, "SALE", "inv1", 500.0, 0.0))
        vm.await(vm.customersWithBalance, listOf(600.0, 0.0)) { list -> list.map { it.currentBalance } }
        vm.updateSearchQuery("bal")
        vm.await(vm.customers, listOf("Bala")) { list -> list.map { it.name } }
        // Archived while the search still reads "bal"; clearing it then shows Asha is gone from
        // the full list.
        vm.archiveCustomer(asha)
        vm.updateSearchQuery("")
        vm.await(vm.customers, listOf("Bala")) { list -> list.map { it.name } }
    }

    @Test
    fun supplierSaveAndArchive() = runBlocking<Unit> {
        val repo = t.masterRepository
        val cipla = SupplierEntity(name = "Cipla Distributors", gstin = "", address = "", state = "Maharashtra", mobile = "",
            email = "", creditDays = 30, openingBalance = 0.0, drugLicense = "", contactPerson = "")
        repo.saveSupplier(cipla)
        // copy keeps the saved supplier's id, so this updates the same row.
        repo.updateSupplier(cipla.copy(mobile = "9876500003"))
        assertEquals(listOf("9876500003"), repo.searchSuppliers("cipla").first().map { it.mobile })
        repo.archiveSupplier(cipla)
        // Archiving leaves no active supplier.
        assertEquals(emptyList<SupplierEntity>(), repo.getActiveSuppliers().first())
    }

    @Test
    fun doctorAddSearchAndToggle() = runBlocking<Unit> {
        val vm = DoctorViewModel(t.doctorRepository)
        val doctor = DoctorEntity(name = "Dr Mehta", registrationNumber = "MH-123", specialization = "Physician")
        vm.saveDoctor(doctor)
        // The list also holds inactive doctors: after the toggle it still has one entry, now
        // false, while allActiveDoctors is empty.
        vm.await(vm.doctors, listOf(true)) { list -> list.map { it.isActive } }
        vm.toggleActive(doctor)
        vm.await(vm.doctors, listOf(false)) { list -> list.map { it.isActive } }
        assertEquals(emptyList<DoctorEntity>(), t.doctorRepository.allActiveDoctors.first())
        // Passed the doctor as it now stands, inactive; the search below then matches part of the
        // name regardless of case.
        vm.toggleActive(doctor.copy(isActive = false))
        vm.updateSearchQuery("meh")
        vm.await(vm.doctors, listOf("Dr Mehta")) { list -> list.map { it.name } }
    }
}
