/*
 * Store setup form. Each field shows a value from CompanyViewModel.state and sends an edit event
 * back on every change, so the view model holds all form data and only the dropdown's open flag
 * lives here. Save sends one Submit event and is disabled while state.isLoading is true. When
 * state.isSuccess becomes true the screen calls onSetupComplete. The financial year and any error
 * are shown as read-only text.
 */
package com.example.ui.screens.company

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.utils.IndianStates

@Composable
fun CompanySetupScreen(viewModel: CompanyViewModel, onSetupComplete: () -> Unit) {
    val state by viewModel.state.collectAsState()
    // statesOpen only controls the menu's visibility, while the chosen state goes to the view
    // model.
    var statesOpen by remember { mutableStateOf(false) }

    // The effect is keyed on isSuccess, so it reruns only when that flag changes. onSetupComplete
    // fires if isSuccess is already true on entry and on each later change to true, not on every
    // recomposition.
    LaunchedEffect(state.isSuccess) {
        if (state.isSuccess) onSetupComplete()
    }

    // This local helper gives every text field the same single-line, full-width setup. secret
    // swaps in PasswordVisualTransformation so the typed characters are masked.
    @Composable
    fun Field(label: String, value: String, type: KeyboardType = KeyboardType.Text, secret: Boolean = false, onChange: (String) -> Unit) =
        OutlinedTextField(
            value = value,
            onValueChange = onChange,
            label = { Text(label) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = type),
            visualTransformation = if (secret) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
            modifier = Modifier.fillMaxWidth()
        )

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Medical Store Setup", style = MaterialTheme.typography.headlineSmall)
        Field("Medical Store Name", state.businessName) { viewModel.onEvent(CompanySetupEvent.BusinessNameChanged(it)) }
        Field("Owner Name", state.ownerName) { viewModel.onEvent(CompanySetupEvent.OwnerNameChanged(it)) }
        Field("Mobile", state.mobile, KeyboardType.Phone) { viewModel.onEvent(CompanySetupEvent.MobileChanged(it)) }
        Field("GSTIN (optional)", state.gstin) { viewModel.onEvent(CompanySetupEvent.GstinChanged(it)) }
        Box {
            // ifBlank shows "Select" until a non-blank state name is stored.
            TextButton(onClick = { statesOpen = true }) { Text("State: ${state.state.ifBlank { "Select" }}") }
            DropdownMenu(expanded = statesOpen, onDismissRequest = { statesOpen = false }) {
                // There is one menu item per name in IndianStates.ALL, and choosing one sends
                // StateChanged and then closes the menu.
                IndianStates.ALL.forEach { name ->
                    DropdownMenuItem(text = { Text(name) }, onClick = {
                        viewModel.onEvent(CompanySetupEvent.StateChanged(name))
                        statesOpen = false
                    })
                }
            }
        }
        Field("City / Town", state.city) { viewModel.onEvent(CompanySetupEvent.CityChanged(it)) }
        Field("PIN Code", state.pinCode, KeyboardType.Number) { viewModel.onEvent(CompanySetupEvent.PinCodeChanged(it)) }
        Field("Login PIN", state.appPin, KeyboardType.NumberPassword, secret = true) { viewModel.onEvent(CompanySetupEvent.AppPinChanged(it)) }
        Field("Confirm PIN", state.confirmPin, KeyboardType.NumberPassword, secret = true) { viewModel.onEvent(CompanySetupEvent.ConfirmPinChanged(it)) }
        // The financial year comes straight from state, and no field here edits it.
        Text("Financial year: ${state.financialYearStart} - ${state.financialYearEnd}")
        // A null error shows nothing.
        state.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The button stays disabled while state.isLoading is true, so repeated taps cannot send
        // another Submit until loading ends.
        Button(
            onClick = { viewModel.onEvent(CompanySetupEvent.Submit) },
            enabled = !state.isLoading,
            modifier = Modifier.fillMaxWidth()
        ) { Text("Save and Continue") }
    }
}
