/*
 * Passes its inputs through to OutlinedTextField and always sets it to a single line.
 */
package com.example.ui.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** The app's single-line text field: a material3 OutlinedTextField with a text label, and optional placeholder and supporting text. */
@Composable
fun MayaTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    isError: Boolean = false,
    supportingText: String? = null,
    placeholder: String? = null
) {
    // A null supportingText or placeholder becomes a null slot through ?.let, so nothing is drawn
    // for it. A non-null string is wrapped in a lambda that shows it as Text.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = modifier,
        keyboardOptions = keyboardOptions,
        isError = isError,
        supportingText = supportingText?.let { { Text(it) } },
        placeholder = placeholder?.let { { Text(it) } },
        singleLine = true
    )
}
