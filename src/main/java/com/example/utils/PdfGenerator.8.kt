package com.example.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument

import com.example.database.CompanyEntity
import com.example.database.H1RegisterEntity

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.min

class PdfGenerator {

    private fun generateH1RegisterPdfA4(
        context: Context,
        entries: List<H1RegisterEntity>,
        company: CompanyEntity?,
        fromDate: Long?,
        toDate: Long?
    ): File? {
        val pdfDocument = PdfDocument()
        // One Paint is reused for every draw call, and each call uses whatever style, color, size,
        // bold and alignment were last set. This is why every block re-sets the properties it
        // depends on before drawing.
        val paint = Paint().apply { isAntiAlias = true }
        
        // A4 Landscape: 842 x 595 points (approx 297x210 mm)
        val pageWidth = 842
        val pageHeight = 595
        
        val tableMarginX = 28f
        val startY = 90f
        val headerHeight = 22f
        val rowHeight = 24f
        
        // Inner vertical divider positions between the nine table columns
        // (Sr, Date, Bill, Customer, Product, Batch, Qty, Doctor, Rx)
        val columnBoundaries = floatArrayOf(
            56f, 116f, 176f, 306f, 466f, 536f, 574f, 714f
        )


        // Add basic color scheme for Schedule H1: Solid Red Accent
        val colorRed = Color.rgb(153, 27, 27) // Maroon-Red (Dark Red)
        val colorLightRedBg = Color.rgb(254, 242, 242) // Very soft red Background
        val colorLightRedBorder = Color.rgb(254, 202, 202) // Border red
        val colorSlate900 = Color.rgb(30, 41, 59) // Dark text
        val colorSlate500 = Color.rgb(100, 116, 139) // Light gray text
        val colorSlate200 = Color.rgb(226, 232, 240) // Divider faint
        val colorSlate50 = Color.rgb(248, 250, 252) // Table header background
        val colorXlBlue700 = Color.rgb(29, 78, 216) // Prescribing doctor blue highlight
        
        // Dates are formatted in the default locale and time zone, so the same timestamp can print
        // as a different day on devices set to other zones.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        // hh with a gives 12-hour time with an AM/PM marker.
        val timeFormat = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault())

        // Safe fallback values
        val tradeName = company?.tradeName?.ifBlank { company.businessName } ?: "PHARMACY MEDICAL STORE"
        val retailAddress = company?.address?.takeIf { it.isNotBlank() }
        val phone = company?.mobile?.takeIf { it.isNotBlank() }?.let { "Phone: $it" }
        val email = company?.email?.takeIf { it.isNotBlank() }?.let { "Email: $it" }
        val gstin = company?.gstin?.takeIf { it.isNotBlank() }?.let { "GSTIN: $it" }
        val stateCode = company?.pinCode?.takeIf { it.isNotBlank() }?.let { "PIN: $it" }
        val drugLicense = company?.drugLicenseNumber?.takeIf { it.isNotBlank() }?.let { "D.L. No: $it" }
            ?: "D.L. No: As per State License"
            
        val contactDetailsStr = listOfNotNull(phone, email).joinToString("   |   ")
        // listOfNotNull drops missing parts, so no stray separators appear. When every part is
        // missing the result is empty and the address line is skipped.
        val addressStr = listOfNotNull(retailAddress, company?.state?.takeIf { it.isNotBlank() }, stateCode).joinToString(" • ")
        // This line is always drawn, because both parts have fallback text.
        val licenseGstinStr = "$drugLicense   |   ${gstin ?: "GSTIN: Unregistered"}"

        // Determine effective period label
        val periodLabel = if (fromDate != null && toDate != null) {
            "${dateFormat.format(Date(fromDate))} to ${dateFormat.format(Date(toDate))}"
        } else if (fromDate != null) {
            "From ${dateFormat.format(Date(fromDate))}"
        } else if (toDate != null) {
            "Up to ${dateFormat.format(Date(toDate))}"
        } else {
            // With no date range given, the label spans the earliest to latest invoice date in the
            // entries themselves. minOf and maxOf would throw on an empty list, which this check
            // prevents.
            if (entries.isNotEmpty()) {
                val minDate = entries.minOf { it.invoiceDate }
                val maxDate = entries.maxOf { it.invoiceDate }
                "From ${dateFormat.format(Date(minDate))} to ${dateFormat.format(Date(maxDate))}"
            } else {
                "All Dispensed Records"
            }
        }

        // Pagination calculation (page 1 has 13 rows, subsequent pages have 17 rows)
        val firstPageRows = 13
        val subsequentPageRows = 17
        val totalRows = entries.size
        
        // Page 1 holds 13 rows and later pages 17, so 40 entries give 1 + ceil(27 / 17) = 3 pages.
        // An empty list still yields one page, which shows the empty-register message.
        val totalPages = if (totalRows <= firstPageRows) {
            1
        } else {
            1 + ceil((totalRows - firstPageRows).toDouble() / subsequentPageRows).toInt()
        }

        // This index carries across pages, so every entry is drawn exactly once. It only advances
        // when there are rows; with no entries the single page takes the empty branch instead.
        var rowIndex = 0

        for (pageNum in 1..totalPages) {
            val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNum).create()
            val page = pdfDocument.startPage(pageInfo)
            val canvas = page.canvas

            var currentY = startY

            if (pageNum == 1) {
                // A4 landscape header
                // Left side details
                paint.style = Paint.Style.FILL
                paint.color = colorRed
                canvas.drawRect(tableMarginX, 20f, pageWidth - tableMarginX, 24f, paint)
                
                paint.color = colorRed
                paint.textSize = 15f
                paint.isFakeBoldText = true
                paint.textAlign = Paint.Align.LEFT
                canvas.drawText(tradeName.uppercase(Locale.getDefault()), tableMarginX, 44f, paint)
                
                paint.color = colorSlate900
                paint.textSize = 7.5f
                paint.isFakeBoldText = false
                if (addressStr.isNotBlank()) {
                    canvas.drawText(addressStr, tableMarginX, 56f, paint)
                }
                if (contactDetailsStr.isNotBlank()) {
                    canvas.drawText(contactDetailsStr, tableMarginX, 67f, paint)
                }
                canvas.drawText(licenseGstinStr, tableMarginX, 78f, paint)
                
                // Right side title badge
                val boxWidth = 260f
                val boxRight = pageWidth - tableMarginX
                val boxLeft = boxRight - boxWidth
                val boxBottom = 80f
                val boxTop = 30f
                val outRect = RectF(boxLeft, boxTop, boxRight, boxBottom)
                
                // The fill and stroke use the same rect and radius, so the border sits exactly on
                // the filled badge. The border is drawn second so it lands on top.
                paint.style = Paint.Style.FILL
                paint.color = colorLightRedBg
                canvas.drawRoundRect(outRect, 6f, 6f, paint)
                paint.style = Paint.Style.STROKE
                paint.color = colorLightRedBorder
                paint.strokeWidth = 1f
                canvas.drawRoundRect(outRect, 6f, 6f, paint)
                
                paint.style = Paint.Style.FILL
                paint.color = colorRed
                paint.textSize = 10.5f
                paint.isFakeBoldText = true
                paint.textAlign = Paint.Align.CENTER
                canvas.drawText("SCHEDULE H1 DRUG REGISTER", outRect.centerX(), 47f, paint)
                
                paint.color = colorSlate500
                paint.textSize = 6.5f
                paint.isFakeBoldText = false
                canvas.drawText("[Form Prescribed under Rule 65(9) of D&C Rules, 1945]", outRect.centerX(), 58f, paint)
                
                paint.color = colorSlate900
                paint.textSize = 7.5f
                paint.isFakeBoldText = true
                canvas.drawText("PERIOD: $periodLabel", outRect.centerX(), 72f, paint)
                
                // Page 1 fits 13 rows: the table starts at 90, the header ends at 112 and 13 × 24
                // rows end at 424, well above the footer at 550. If the row counts, startY or
                // rowHeight change, check that the last row still clears the footer.
                currentY = 90f 
            } else {
                // Header for continuing pages
                paint.style = Paint.Style.FILL
                paint.color = colorRed
                canvas.drawRect(tableMarginX, 18f, pageWidth - tableMarginX, 21f, paint)
                
                paint.color = colorRed
                paint.textSize = 11f
                paint.isFakeBoldText = true
                paint.textAlign = Paint.Align.LEFT
                canvas.drawText("${tradeName.uppercase(Locale.getDefault())} — SCHEDULE H1 DRUG REGISTER (Contd.)", tableMarginX, 33f, paint)
                
                paint.color = colorSlate500
                paint.textSize = 7.5f
                paint.isFakeBoldText = false
                paint.textAlign = Paint.Align.RIGHT
                canvas.drawText("Period: $periodLabel", pageWidth - tableMarginX, 33f, paint)
                
                // Continuation pages start higher to fit 17 rows: 40 + 22 header + 17 × 24 = 470,
                // which stays above the footer line at 550.
                currentY = 40f
            }

            // Draw Table Header Background
            val headerRowY = currentY
            paint.style = Paint.Style.FILL
            paint.color = colorSlate50
            canvas.drawRect(tableMarginX, headerRowY, pageWidth - tableMarginX, headerRowY + headerHeight, paint)
            
            // Draw Header Borders
            paint.style = Paint.Style.STROKE
            paint.color = colorSlate200
            paint.strokeWidth = 1f
            canvas.drawRect(tableMarginX, headerRowY, pageWidth - tableMarginX, headerRowY + headerHeight, paint)
            
            // Draw Header Vertical Grid Lines
            for (i in columnBoundaries) {
                canvas.drawLine(i, headerRowY, i, headerRowY + headerHeight, paint)
            }
            
            // Draw Table Header Text
            paint.style = Paint.Style.FILL
            paint.color = colorRed
            paint.textSize = 7.5f
            paint.isFakeBoldText = true
            paint.textAlign = Paint.Align.CENTER
            
            // This is the baseline for header labels, placing the text inside the 22-point header
            // band.
            val hTextY = headerRowY + 14f
            canvas.drawText("Sr.", (tableMarginX + columnBoundaries[0]) / 2f, hTextY, paint)
            canvas.drawText("Date", (columnBoundaries[0] + columnBoundaries[1]) / 2f, hTextY, paint)
            canvas.drawText("Bill No.", (columnBoundaries[1] + columnBoundaries[2]) / 2f, hTextY, paint)
            
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText("Patient / Customer Name & Mobile", columnBoundaries[2] + 6f, hTextY, paint)
            canvas.drawText("Name of Drug / Formulation", columnBoundaries[3] + 6f, hTextY, paint)
            
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText("Batch No.", (columnBoundaries[4] + columnBoundaries[5]) / 2f, hTextY, paint)
            canvas.drawText("Qty", (columnBoundaries[5] + columnBoundaries[6]) / 2f, hTextY, paint)
            
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText("Prescribing Doctor (RMP)", columnBoundaries[6] + 6f, hTextY, paint)
            canvas.drawText("Prescription No & Dt", columnBoundaries[7] + 6f, hTextY, paint)
            
            currentY += headerHeight

            // Draw Rows for current page
            val pageLimit = if (pageNum == 1) firstPageRows else subsequentPageRows
            // This is an exclusive end index into entries, not a count. With 40 entries page 2
            // covers 13 until 30 and page 3 covers 30 until 40.
            val rowsOnThisPage = min(rowIndex + pageLimit, totalRows)
            
            if (totalRows == 0) {
                // Empty Message
                val emptyBoxY = currentY
                paint.style = Paint.Style.FILL
                paint.color = Color.WHITE
                canvas.drawRect(tableMarginX, emptyBoxY, pageWidth - tableMarginX, emptyBoxY + 40f, paint)
                
                paint.style = Paint.Style.STROKE
                paint.color = colorSlate200
                paint.strokeWidth = 0.5f
                canvas.drawRect(tableMarginX, emptyBoxY, pageWidth - tableMarginX, emptyBoxY + 40f, paint)
                
                paint.style = Paint.Style.FILL
                paint.color = colorSlate500
                paint.textSize = 9f
                paint.isFakeBoldText = false
                paint.textAlign = Paint.Align.CENTER
                val msg = "No Schedule H1 medicine sales recorded for the selected period."
                canvas.drawText(msg, pageWidth / 2f, emptyBoxY + 24f, paint)
                currentY += 40f
            } else {
                for (i in rowIndex until rowsOnThisPage) {
                    val entry = entries[i]
                    val rowTopY = currentY
                    currentY += rowHeight
                    val rowBottomY = currentY
                    
                    // Alternating row colors
                    paint.style = Paint.Style.FILL
                    // Shading uses the global entry index rather than the row's position on the
                    // page, so the stripe pattern continues unbroken across page breaks.
                    paint.color = if (i % 2 == 1) Color.rgb(254, 250, 250) else Color.WHITE
                    canvas.drawRect(tableMarginX, rowTopY, pageWidth - tableMarginX, rowBottomY, paint)
                    
                    // Draw Row Borders
                    paint.style = Paint.Style.STROKE
                    paint.color = colorSlate200
                    paint.strokeWidth = 0.5f
                    canvas.drawLine(tableMarginX, rowBottomY, pageWidth - tableMarginX, rowBottomY, paint)
                    
                    // Draw vertical grid borders for rows
                    for (colX in columnBoundaries) {
                        canvas.drawLine(colX, rowTopY, colX, rowBottomY, paint)
                    }
                    
                    // Draw Row Text Items
                    paint.style = Paint.Style.FILL
                    paint.color = colorSlate900
                    paint.textSize = 7.5f
                    paint.isFakeBoldText = true
                    paint.textAlign = Paint.Align.CENTER
                    
                    // This is the baseline for single-line cells in a 24-point row. Two-line cells
                    // use −4 and +5 from it, which puts their baselines 11 and 20 below the row
                    // top.
                    val centerY = rowTopY + 15f
                    
                    // Sr No
                    canvas.drawText("${i + 1}", (tableMarginX + columnBoundaries[0]) / 2f, centerY, paint)
                    
                    // Date
                    paint.isFakeBoldText = false
                    canvas.drawText(dateFormat.format(Date(entry.invoiceDate)), (columnBoundaries[0] + columnBoundaries[1]) / 2f, centerY, paint)
                    
                    // Bill No
                    paint.color = colorSlate900
                    paint.isFakeBoldText = true
                    // Long values are cut to 8 characters plus "..", so "INV2024000123" prints as
                    // "INV20240..". The blank fallback only applies to values of 9 characters or
                    // fewer, which includes the empty string.
                    val billNo = if (entry.invoiceNumber.length > 9) entry.invoiceNumber.take(8) + ".." else entry.invoiceNumber.ifBlank { "Direct" }
                    canvas.drawText(billNo, (columnBoundaries[1] + columnBoundaries[2]) / 2f, centerY, paint)
                    
                    // Align left for Text items
                    paint.textAlign = Paint.Align.LEFT
                    
                    // Column 4: Customer Name & Mobile
                    val customerNameText = if (entry.customerName.length > 21) entry.customerName.take(19) + ".." else entry.customerName.ifBlank { "Walk-in Patient" }
                    val cTextX = columnBoundaries[2] + 6f
                    canvas.drawText(customerNameText, cTextX, centerY - 4f, paint)
                    
                    // Draw Mobile number in smaller font
                    paint.isFakeBoldText = false
                    paint.color = colorSlate500
                    paint.textSize = 6.5f
                    val mobileText = if (entry.customerMobile.isNotBlank()) "Mob: ${entry.customerMobile}" else "Mob: N/A"
                    canvas.drawText(mobileText, cTextX, centerY + 5f, paint)
                    
                    // Column 5: Drug Name & Formulation
                    paint.color = colorRed
                    paint.textSize = 7.5f
                    paint.isFakeBoldText = true
                    val prodName = if (entry.productName.length > 25) entry.productName.take(23) + ".." else entry.productName
                    canvas.drawText(prodName, columnBoundaries[3] + 6f, centerY - 4f, paint)
                    
                    paint.isFakeBoldText = false
                    paint.color = colorSlate500
                    paint.textSize = 6.5f
                    val composition = if (entry.composition.isNotBlank()) {
                        if (entry.composition.length > 28) entry.composition.take(26) + ".." else entry.composition
                    } else {
                        "Schedule H1 Formulation"
                    }
                    canvas.drawText(composition, columnBoundaries[3] + 6f, centerY + 5f, paint)
                    
                    // Column 6: Batch No
                    paint.color = colorSlate900
                    paint.textSize = 7.5f
                    paint.textAlign = Paint.Align.CENTER
                    val batch = if (entry.batchNumber.length > 11) entry.batchNumber.take(9) + ".." else entry.batchNumber.ifBlank { "—" }
                    canvas.drawText(batch, (columnBoundaries[4] + columnBoundaries[5]) / 2f, centerY, paint)
                    
                    // Column 7: Quantity
                    paint.isFakeBoldText = true
                    canvas.drawText("${entry.quantity}", (columnBoundaries[5] + columnBoundaries[6]) / 2f, centerY, paint)
                    
                    // Align left for Doctor and Rx
                    paint.textAlign = Paint.Align.LEFT
                    
                    // Column 8: Doctor (Prescriber)
                    paint.color = colorXlBlue700
                    val drName = if (entry.doctorName.isNotBlank()) {
                        val nameTrim = "Dr. ${entry.doctorName}"
                        if (nameTrim.length > 21) nameTrim.take(19) + ".." else nameTrim
                    } else {
                        "Self / OTC"
                    }
                    canvas.drawText(drName, columnBoundaries[6] + 6f, centerY - 4f, paint)
                    
                    paint.isFakeBoldText = false
                    paint.color = colorSlate500
                    paint.textSize = 6.5f
                    val drReg = if (entry.doctorRegNo.isNotBlank()) "Reg: ${entry.doctorRegNo}" else "Reg: Unspecified"
                    canvas.drawText(drReg, columnBoundaries[6] + 6f, centerY + 5f, paint)
                    
                    // Column 9: Prescription Info (Rx & Dt)
                    paint.color = colorSlate900
                    paint.textSize = 7.2f
                    val rxText = if (entry.prescriptionNo.isNotBlank()) {
                        val rxTrim = "Rx: ${entry.prescriptionNo}"
                        if (rxTrim.length > 16) rxTrim.take(14) + ".." else rxTrim
                    } else {
                        "Rx: Unnumbered"
                    }
                    canvas.drawText(rxText, columnBoundaries[7] + 6f, centerY - 4f, paint)
                    
                    paint.color = colorSlate500
                    paint.textSize = 6.5f
                    val prescriptionDate = entry.prescriptionDate
                    val rxDate = if (prescriptionDate != null) "Dt: ${dateFormat.format(Date(prescriptionDate))}" else "Dt: Same Day"
                    canvas.drawText(rxDate, columnBoundaries[7] + 6f, centerY + 5f, paint)
                }
                rowIndex = rowsOnThisPage
            }

            // Draw outer table border
            paint.style = Paint.Style.STROKE
            paint.color = colorSlate200
            paint.strokeWidth = 1f
            // The outer border ends at the last drawn row, so a short final page gets a short
            // frame. The footer stays fixed at 550 regardless.
            canvas.drawRect(tableMarginX, headerRowY, pageWidth - tableMarginX, currentY, paint)

            // Draw Footer divider
            val footerY = 550f
            paint.style = Paint.Style.FILL
            paint.color = colorSlate200
            canvas.drawLine(tableMarginX, footerY, pageWidth - tableMarginX, footerY, paint)
            
            paint.color = colorSlate500
            paint.textSize = 6.8f
            paint.isFakeBoldText = false
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText("Generated by Acme Store Manager  •  Printed on ${timeFormat.format(Date())}  •  Valid legal record under Rule 65(9)", tableMarginX, footerY + 12f, paint)
            
            paint.textAlign = Paint.Align.CENTER
            paint.color = colorSlate900
            paint.isFakeBoldText = true
            canvas.drawText("Page $pageNum of $totalPages", pageWidth / 2f, footerY + 12f, paint)
            
            paint.textAlign = Paint.Align.RIGHT
            paint.color = colorSlate900
            paint.isFakeBoldText = false
            // The underscore rule sits above the caption (baseline +8 versus +19) to form a
            // signature line.
            canvas.drawText("________________________________________", pageWidth - tableMarginX, footerY + 8f, paint)
            paint.isFakeBoldText = true
            canvas.drawText("Authorized Registered Pharmacist / Signature & Seal", pageWidth - tableMarginX, footerY + 19f, paint)

            pdfDocument.finishPage(page)
        }

        // Save the PDF File
        val reportDir = File(context.cacheDir, "reports")
        // The output goes under the app cache directory, so the system may delete it when space is
        // low.
        if (!reportDir.exists()) reportDir.mkdirs()
        
        // The file name is unique only to the second. It uses HH, which is 24-hour, unlike the
        // printed time.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val file = File(reportDir, "Schedule_H1_Register_${timeStamp}.pdf")

        // Any write failure returns null, and the document is closed on both paths.
        return try {
            pdfDocument.writeTo(FileOutputStream(file))
            pdfDocument.close()
            file
        } catch (e: Exception) {
            e.printStackTrace()
            pdfDocument.close()
            null
        }
    }
}
