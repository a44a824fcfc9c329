/*
 * Drives a company setup form. Each CompanySetupEvent copies one field into an immutable
 * CompanySetupState held in a StateFlow, and the mobile, PIN code and app PIN fields are cut down
 * to digits and capped in length as they arrive. Submit runs a fixed series of checks and writes
 * the first failure's message into error. When every check passes, it sets isLoading, then on
 * ioDispatcher saves a CompanyEntity and after that an admin UserEntity holding the hashed PIN. It
 * ends by setting isSuccess, or by copying the exception message into error.
 */
package com.example.ui.screens.company

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CompanyRepository
import com.example.data.UserRepository
import com.example.database.CompanyEntity
import com.example.database.UserEntity
import com.example.utils.IndianStates
import com.example.utils.PinSecurityUtil
import com.example.utils.ValidationUtils
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class CompanyViewModel(
    private val companyRepository: CompanyRepository,
    private val userRepository: UserRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    /**
     * Only this class writes state, and every write goes through update with copy, so each change
     * starts from the latest value and leaves the other fields as they were.
     */
    private val _state = MutableStateFlow(CompanySetupState())
    val state: StateFlow<CompanySetupState> = _state.asStateFlow()

    fun onEvent(event: CompanySetupEvent) {
        when (event) {
            is CompanySetupEvent.BusinessNameChanged -> {
                _state.update { it.copy(businessName = event.name) }
            }
            is CompanySetupEvent.OwnerNameChanged -> {
                _state.update { it.copy(ownerName = event.name) }
            }
            is CompanySetupEvent.MobileChanged -> {
                // enforce numeric 10-digit limits
                val clean = event.mobile.filter { it.isDigit() }.take(10)
                // Non-digits are dropped before the cap, so "+91 98765 43210" becomes
                // "919876543210" and then "9198765432".
                _state.update { it.copy(mobile = clean) }
            }
            is CompanySetupEvent.GstinChanged -> {
                // Case is raised and separators are dropped before the 15-character cap, so "
                // 27ab-cde " becomes "27ABCDE".
                val upper = event.gstin.uppercase().filter { char -> char.isLetterOrDigit() }.take(15)
                // Auto-select the state from the GSTIN prefix when none is chosen yet
                val autoState = IndianStates.getStateFromGstin(upper)
                // The state is filled only while it is still blank, so a state the user picked, or
                // one filled from an earlier GSTIN, is never replaced by later GSTIN edits.
                _state.update { currentState -> 
                    currentState.copy(
                        gstin = upper,
                        state = if (currentState.state.isBlank() && autoState != null) autoState else currentState.state
                    ) 
                }
            }
            is CompanySetupEvent.StateChanged -> {
                _state.update { it.copy(state = event.state) }
            }
            is CompanySetupEvent.CityChanged -> {
                _state.update { it.copy(city = event.city) }
            }
            is CompanySetupEvent.PinCodeChanged -> {
                // Spaces and other non-digits are removed, so "110 001" is stored as "110001", and
                // input past six digits is dropped.
                val clean = event.code.filter { it.isDigit() }.take(6)
                _state.update { it.copy(pinCode = clean) }
            }
            is CompanySetupEvent.AppPinChanged -> {
                val clean = event.pin.filter { it.isDigit() }.take(4)
                _state.update { it.copy(appPin = clean) }
            }
            is CompanySetupEvent.ConfirmPinChanged -> {
                // The confirm field is held to the same four-digit rule as appPin, so the
                // comparison in saveCompany matches digit string against digit string.
                val clean = event.pin.filter { it.isDigit() }.take(4)
                _state.update { it.copy(confirmPin = clean) }
            }
            is CompanySetupEvent.ClearError -> {
                _state.update { it.copy(error = null) }
            }
            is CompanySetupEvent.Submit -> {
                // Submit is ignored while isLoading is true, and saveCompany sets that flag before
                // it launches the save, so repeated taps don't start a second save.
                if (!_state.value.isLoading) saveCompany()
            }
        }
    }

    private fun saveCompany() {
        // The form is read once, so edits made while the save is running don't change the entities
        // built from these locals.
        val current = _state.value
        
        val bizName = current.businessName.trim()
        val owner = current.ownerName.trim()
        val mobile = current.mobile.trim()
        val gstinInput = current.gstin.trim().uppercase()
        val selectedState = current.state.trim()
        val cityText = current.city.trim()
        val pinCodeText = current.pinCode.trim()
        val pin = current.appPin.trim()
        val confirmPinInput = current.confirmPin.trim()

        // Validate in order and stop at the first error
        if (bizName.isBlank()) {
            _state.update { it.copy(error = "Kripya Medical Store ka naam enter karein.") }
            return
        }
        if (owner.isBlank()) {
            _state.update { it.copy(error = "Kripya Owner ka naam enter karein.") }
            return
        }
        if (mobile.length != 10 || !mobile.all { it.isDigit() }) {
            _state.update { it.copy(error = "Kripya 10-digit valid mobile number enter karein.") }
            return
        }
        // GSTIN is optional: a blank value passes, and any other value must pass
        // ValidationUtils.isValidGSTIN.
        if (gstinInput.isNotBlank() && !ValidationUtils.isValidGSTIN(gstinInput)) {
            _state.update { it.copy(error = "Invalid GSTIN format or checksum. Kripya sahi 15-character GSTIN enter karein ya blank chhod dein.") }
            return
        }
        if (selectedState.isBlank()) {
            _state.update { it.copy(error = "Kripya State select karein.") }
            return
        }
        if (cityText.isBlank()) {
            _state.update { it.copy(error = "Kripya City / Town enter karein.") }
            return
        }
        if (pin.length != 4 || !pin.all { it.isDigit() }) {
            _state.update { it.copy(error = "Login PIN 4-digit numeric hona chahiye.") }
            return
        }
        // The PIN match is checked only when the confirm field is non-blank.
        if (confirmPinInput.isNotBlank() && confirmPinInput != pin) {
            _state.update { it.copy(error = "PIN aur Confirm PIN match nahi ho rahe hain.") }
            return
        }

        _state.update { it.copy(isLoading = true) }
        viewModelScope.launch(ioDispatcher) {
            try {
                // 1. Map Medical Shop Profile Entity
                val shopEntity = CompanyEntity(
                    // id, currency and decimalPlaces keep their defaults
                    businessName = bizName,
                    tradeName = bizName,
                    ownerName = owner,
                    address = cityText,
                    state = selectedState,
                    pinCode = pinCodeText,
                    mobile = mobile,
                    email = "",
                    gstin = gstinInput,
                    drugLicenseNumber = "",
                    financialYearStart = current.financialYearStart,
                    financialYearEnd = current.financialYearEnd,
                    invoicePrefix = "INV/",
                    invoiceStartingNumber = 1,
                    businessType = "Pharmacy"
                )
                // The company is saved before the user is created, so if this call throws, no
                // admin user is created and the catch block reports the error.
                companyRepository.saveCompany(shopEntity)
                
                // 2. Seed the first administrator user PIN login credential
                val adminUser = UserEntity(
                    id = UUID.randomUUID().toString(),
                    name = if (owner.isNotBlank()) owner else "Admin",
                    pin = PinSecurityUtil.hashPin(pin),
                    role = "Admin"
                )
                // The stored pin is the result of PinSecurityUtil.hashPin rather than the four
                // typed digits.
                userRepository.createUser(adminUser)
                
                _state.update { it.copy(isLoading = false, isSuccess = true) }
            } catch (e: Exception) {
                // isLoading is cleared here so Submit works again. An exception with a null
                // message shows the fixed fallback text instead.
                _state.update { 
                    it.copy(
                        isLoading = false, 
                        error = e.message ?: "An error occurred during registration"
                    ) 
                }
            }
        }
    }
}
