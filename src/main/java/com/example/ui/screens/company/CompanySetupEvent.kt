/*
 * Defines the inputs a company setup screen can send, so a handler can update one form field at a
 * time or act on the whole form.
 */
package com.example.ui.screens.company

/**
 * Because the class is sealed, a when over these events can cover every case without an else
 * branch.
 */
sealed class CompanySetupEvent {
    data class BusinessNameChanged(val name: String) : CompanySetupEvent()
    data class OwnerNameChanged(val name: String) : CompanySetupEvent()
    data class MobileChanged(val mobile: String) : CompanySetupEvent()
    data class GstinChanged(val gstin: String) : CompanySetupEvent()
    data class StateChanged(val state: String) : CompanySetupEvent()
    data class CityChanged(val city: String) : CompanySetupEvent()
    data class PinCodeChanged(val code: String) : CompanySetupEvent()
    data class AppPinChanged(val pin: String) : CompanySetupEvent()
    data class ConfirmPinChanged(val pin: String) : CompanySetupEvent()
    /**
     * Carries no data, so a single shared instance is enough.
     */
    object Submit : CompanySetupEvent()
    /**
     * Asks for the current error message to be cleared.
     */
    object ClearError : CompanySetupEvent()
}
