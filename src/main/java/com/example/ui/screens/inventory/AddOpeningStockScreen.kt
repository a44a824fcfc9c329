/*
 * Renders a form for recording one batch of opening stock and passes the parsed values to
 * BatchStockViewModel.addOpeningStock. Every field is held as text in remembered Compose state,
 * and numbers are parsed only when the user saves. Both date fields are reformatted on each
 * keystroke by ExpiryUtils.formatExpiryInput. Only the expiry date is checked by
 * ExpiryUtils.analyzeExpiry, and an EXPIRED result blocks saving. A successful save calls the view
 * model and then navigates back.
 */
package com.example.ui.screens.inventory

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.example.ui.components.MayaPrimaryButton
import com.example.ui.components.MayaTextField
import com.example.utils.ExpirySeverity
import com.example.utils.ExpiryUtils

/**
 * The OptIn is needed because TopAppBar is experimental Material3 API. onNavigateBack serves both
 * the back arrow and a completed save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddOpeningStockScreen(
    onNavigateBack: () -> Unit,
    viewModel: BatchStockViewModel
) {
    // Fields are kept as raw strings, so partly typed values such as "12." stay in the field. They
    // are held with remember, so they survive recomposition but reset when the screen leaves
    // composition.
    var batchNo by remember { mutableStateOf("") }
    var mfgDate by remember { mutableStateOf("") }
    var expDate by remember { mutableStateOf("") }
    var mrp by remember { mutableStateOf("") }
    var purRate by remember { mutableStateOf("") }
    var salesRate by remember { mutableStateOf("") }
    var qty by remember { mutableStateOf("") }
    // Free quantity starts at "0" while the other fields start blank. A blank or non-numeric value
    // is still saved as 0.
    var freeQty by remember { mutableStateOf("0") }

    // Remember the analysis so it recalculates when expDate changes
    val analysis = remember(expDate) {
        // analyzeExpiry runs only when expDate changes and is not blank. A blank field gives null,
        // so no expiry check is made.
        if (expDate.isNotBlank()) ExpiryUtils.analyzeExpiry(expDate) else null
    }
    // A null analysis, or any severity other than EXPIRED, leaves isExpired false, so saving stays
    // possible.
    val isExpired = analysis?.severity == ExpirySeverity.EXPIRED

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Add Opening Stock") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            MayaTextField(value = batchNo, onValueChange = { batchNo = it }, label = "Batch Number *")

            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // The manufacturing date gets the same input formatting as the expiry date, but it
                // is never analyzed or checked. It is passed to the view model exactly as typed.
                MayaTextField(
                    value = mfgDate,
                    onValueChange = { mfgDate = ExpiryUtils.formatExpiryInput(it) },
                    label = "Mfg Date (MM/YY)",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Number),
                    placeholder = "MM/YY"
                )
                // isError and the supporting text both follow isExpired. The message shows the
                // analysis displayLabel only when the date is already expired.
                MayaTextField(
                    value = expDate,
                    onValueChange = { expDate = ExpiryUtils.formatExpiryInput(it) },
                    label = "Exp Date (MM/YY) *",
                    modifier = Modifier.weight(1f),
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Number),
                    isError = isExpired,
                    supportingText = if (isExpired) "Expired: ${analysis?.displayLabel}" else null,
                    placeholder = "MM/YY"
                )
            }

            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // The Decimal keyboard only hints at the input type. Any text can still reach
                // these fields, which is why they are parsed again at save time.
                MayaTextField(value = mrp, onValueChange = { mrp = it }, label = "MRP *", modifier = Modifier.weight(1f), keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Decimal))
                MayaTextField(value = purRate, onValueChange = { purRate = it }, label = "Pur. Rate", modifier = Modifier.weight(1f), keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Decimal))
                MayaTextField(value = salesRate, onValueChange = { salesRate = it }, label = "Sales Rate", modifier = Modifier.weight(1f), keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Decimal))
            }

            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.Top) {
                // Quantity must parse as an Int. For example, "2.5" enables the button, but the
                // click is ignored because toIntOrNull returns null.
                MayaTextField(value = qty, onValueChange = { qty = it }, label = "Quantity *", modifier = Modifier.weight(1f), keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Number))
                MayaTextField(value = freeQty, onValueChange = { freeQty = it }, label = "Free Qty", modifier = Modifier.weight(1f), keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(keyboardType = KeyboardType.Number))
            }

            Spacer(Modifier.weight(1f, false))

            // enabled checks only that the required fields are not blank, while onClick also
            // checks that they parse. For example, MRP "abc" leaves the button enabled, but the
            // save does nothing and shows no message.
            MayaPrimaryButton(
                text = if (isExpired) "Expired (Cannot Save)" else "Save Stock Entry",
                onClick = {
                    if (batchNo.isNotBlank() && qty.toIntOrNull() != null && mrp.toDoubleOrNull() != null && !isExpired) {
                        // MRP and quantity must parse as numbers before saving. Blank
                        // optional rates save as 0.0.
                        viewModel.addOpeningStock(
                            batchNo,
                            mfgDate,
                            expDate,
                            mrp.toDouble(),
                            purRate.toDoubleOrNull() ?: 0.0,
                            salesRate.toDoubleOrNull() ?: 0.0,
                            qty.toInt(),
                            freeQty.toIntOrNull() ?: 0
                        )
                        // Navigation happens only in the branch that passed validation and only
                        // after addOpeningStock returns. Invalid input keeps the user on the form.
                        onNavigateBack()
                    }
                },
                enabled = batchNo.isNotBlank() && qty.isNotBlank() && mrp.isNotBlank() && !isExpired
            )
        }
    }
}
