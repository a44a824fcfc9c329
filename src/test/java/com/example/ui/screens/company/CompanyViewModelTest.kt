/*
 * Drives CompanyViewModel through its setup events on a test database. A submit with a malformed
 * GSTIN is refused and saves nothing. A corrected GSTIN and two quick submits then create one
 * company and one admin user who logs in with the app PIN.
 */
package com.example.ui.screens.company

import android.app.Application
import com.example.TestDb
import com.example.awaitMain
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CompanyViewModelTest {
    private val t = TestDb()

    @After
    fun close() = t.close()

    @Test
    fun invalidGstinIsRefusedThenCompanyAndAdminAreCreated() = runBlocking<Unit> {
        // Both repositories come from the same TestDb, which close() shuts after the test.
        val vm = CompanyViewModel(t.companyRepository, t.userRepository)
        listOf(
            CompanySetupEvent.BusinessNameChanged("Shree Medical"), CompanySetupEvent.OwnerNameChanged("Ravi"),
            CompanySetupEvent.MobileChanged("98765 43210"), CompanySetupEvent.GstinChanged("27aapfu0939f1zw"),
            CompanySetupEvent.CityChanged("Pune"), CompanySetupEvent.PinCodeChanged("411001"),
            CompanySetupEvent.AppPinChanged("4321"), CompanySetupEvent.Submit
        ).forEach(vm::onEvent)
        // The lowercase GSTIN is refused, while the state is already filled as Maharashtra
        // although no event sets it.
        assertTrue(vm.state.value.error!!.startsWith("Invalid GSTIN"))
        assertEquals("Maharashtra", vm.state.value.state)
        assertEquals(false, t.companyRepository.isCompanySetup())

        vm.onEvent(CompanySetupEvent.GstinChanged("27AAPFU0939F1ZV"))
        vm.onEvent(CompanySetupEvent.ClearError)
        vm.onEvent(CompanySetupEvent.Submit)
        vm.onEvent(CompanySetupEvent.Submit) // a second tap while the first is saving
        awaitMain { vm.state.value.takeIf { it.isSuccess } }
        val company = t.companyRepository.getCompany().first()!!
        // The mobile is stored without its space, and the city is stored as the address.
        assertEquals(listOf("Shree Medical", "Ravi", "Pune", "Maharashtra", "411001", "9876543210", "27AAPFU0939F1ZV"),
            with(company) { listOf(businessName, ownerName, address, state, pinCode, mobile, gstin) })
        assertEquals("Ravi", t.userRepository.login("4321")?.name)
        // Exactly one user despite the double submit.
        assertEquals(1, t.db.userDao().getAllUsersList().size)
    }
}
