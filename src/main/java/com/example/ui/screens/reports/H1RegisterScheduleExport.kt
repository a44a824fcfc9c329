/*
 * Exports the whole Schedule H1 register as one PDF, using every entry in the current state, and
 * shares it through WhatsApp without a target number. A toast announces the start, and a second
 * toast reports a null PDF.
 */
package com.example.ui.screens.reports

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.State
import com.example.database.CompanyEntity
import com.example.database.H1RegisterEntity
import com.example.utils.PdfGenerator
import com.example.utils.WhatsAppUtils

suspend fun exportH1RegisterSchedule(
        context: Context,
        h1SalesEntries: State<List<H1RegisterEntity>>,
        company: State<CompanyEntity?>
    ) {
            Toast.makeText(context, "Exporting full Schedule H1 Register PDF...", Toast.LENGTH_SHORT).show()
            val pdf =
                PdfGenerator.generateH1RegisterPdf(
                    context,
                    h1SalesEntries.value,
                    company.value
                )
            if (pdf != null) {
                // A blank trade name yields the business name. A null company, a null trade name,
                // or a blank trade name with a null business name gives "Pharmacy".
                val pharmacyName =
                    company.value?.tradeName?.ifBlank { company.value?.businessName }
                        ?: "Pharmacy"
                WhatsAppUtils.sendWhatsAppPdf(
                    context,
                    pdf,
                    "Schedule H1 Drug Register - $pharmacyName\nRule 65(9) Compliant"
                )
            } else {
                Toast.makeText(
                    context,
                    "Failed to generate Schedule H1 Register PDF",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
    }
