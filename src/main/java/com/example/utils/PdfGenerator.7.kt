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

class PdfGenerator {

    fun generateH1RegisterPdf(
        context: Context,
        entries: List<H1RegisterEntity>,
        company: CompanyEntity? = null,
        fromDate: Long? = null,
        toDate: Long? = null,
        paperSize: PdfPaperSize = PdfPaperSize.A5
    ): File? {
        val isA5 = paperSize == PdfPaperSize.A5

        // A5 has its own layout. Every other paper size goes to the A4 routine.
        if (isA5) {
            return generateH1RegisterPdfA5(context, entries, company, fromDate, toDate)
        }
        return generateH1RegisterPdfA4(context, entries, company, fromDate, toDate)
    }

    private fun generateH1RegisterPdfA5(
        context: Context,
        entries: List<H1RegisterEntity>,
        company: CompanyEntity? = null,
        fromDate: Long? = null,
        toDate: Long? = null
    ): File? {
        // Branded Red / Slate palette
        val brandRed = Color.rgb(153, 27, 27)
        val lightRed = Color.rgb(254, 242, 242)
        val borderRed = Color.rgb(254, 202, 202)
        val slate900 = Color.rgb(30, 41, 59)
        val slate500 = Color.rgb(100, 116, 139)
        val slate200 = Color.rgb(226, 232, 240)
        val slate50 = Color.rgb(248, 250, 252)
        val accentBlue = Color.rgb(29, 78, 216)

        val doc = PdfDocument()
        // One Paint is shared by every draw call. Each block therefore sets style, color, size,
        // bold and alignment before drawing, because a setting left out would carry over from the
        // previous block.
        val paint = Paint().apply { isAntiAlias = true }

        // Dates follow the device locale's digits, but the dd/MM/yyyy order is fixed.
        val dateFormatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        // Metadata structural variables
        val pageWidth = 420
        val pageHeight = 595
        val startX = 14f
        val endX = 406f

        // A blank tradeName falls back to businessName. A null tradeName, or a null businessName,
        // gives the generic placeholder.
        val compTradeName = company?.tradeName?.let { if (it.isBlank()) company?.businessName else it } ?: "PHARMACY MEDICAL STORE"
        val compName = compTradeName
        val compAddress = listOfNotNull(
            company?.address?.takeIf { it.isNotBlank() },
            company?.state?.takeIf { it.isNotBlank() },
            company?.pinCode?.takeIf { it.isNotBlank() }?.let { "PIN: $it" }
        ).joinToString(" • ")
        val compContact = listOfNotNull(
            company?.mobile?.takeIf { it.isNotBlank() }?.let { "Ph: $it" },
            company?.email?.takeIf { it.isNotBlank() }?.let { "Email: $it" }
        ).joinToString(" | ")
        val compDl = company?.drugLicenseNumber?.takeIf { it.isNotBlank() }?.let { "D.L. No: $it" } ?: "D.L. No: As per State License"
        val compGst = company?.gstin?.takeIf { it.isNotBlank() }?.let { "GSTIN: $it" } ?: "GSTIN: Unregistered"

        // Explicit bounds take priority. Without them, the period comes from the earliest and
        // latest invoiceDate, so the list order does not matter.
        val dateRangeStr = if (fromDate != null && toDate != null) {
            "${dateFormatter.format(Date(fromDate))} to ${dateFormatter.format(Date(toDate))}"
        } else if (fromDate != null) {
            "From ${dateFormatter.format(Date(fromDate))}"
        } else if (toDate != null) {
            "Up to ${dateFormatter.format(Date(toDate))}"
        } else {
            if (entries.isNotEmpty()) {
                val firstDate = entries.minOf { it.invoiceDate }
                val lastDate = entries.maxOf { it.invoiceDate }
                "From ${dateFormatter.format(Date(firstDate))} to ${dateFormatter.format(Date(lastDate))}"
            } else {
                "All Dispensed Records"
            }
        }

        val rowsPerPage = 18
        val rowsOnPage1 = 16
        // Pages past the first each hold 18 rows and the first holds 16. For 40 entries, (40 - 16)
        // / 18 = 1.33 rounds up to 2 extra pages, so there are 3 pages. For 16 or fewer entries,
        // including none, there is exactly one page.
        val otherPages = (entries.size - rowsOnPage1).let { if (it <= 0) 0 else Math.ceil(it.toDouble() / rowsPerPage).toInt() }
        val totalPages = 1 + otherPages

        var rowIndex = 0

        for (pageIdx in 0 until totalPages) {
            // PDF page numbers are 1-based, matching the "Page x of y" footer.
            val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageIdx + 1).create()
            val page = doc.startPage(pageInfo)
            val canvas = page.canvas

            var curY = 12f

            if (pageIdx == 0) {
                // First Page header layout
                // 1. Red brand accent top bar
                paint.style = Paint.Style.FILL
                paint.color = brandRed
                canvas.drawRect(startX, curY, endX, curY + 3f, paint)

                curY += 16f

                // 2. Title Header sub-blocks
                paint.color = brandRed
                paint.textSize = 12f
                paint.isFakeBoldText = true
                paint.textAlign = Paint.Align.LEFT
                canvas.drawText(compName.uppercase(Locale.getDefault()), startX, curY, paint)

                // Add compliance badge on RHS
                val licBadgeW = 145f
                val licBadgeH = 31f
                // 420 equals pageWidth. 420 - 14 - 145 = 261, so the badge's right edge lands on
                // endX (406) and lines up with the table.
                val licLeft = 420f - startX - licBadgeW
                // curY is 28 here. Starting 10 above the title baseline makes the badge span 18 to
                // 49, level with the title's cap height.
                val licRect = RectF(licLeft, curY - 10f, licLeft + licBadgeW, curY - 10f + licBadgeH)

                // Filling first and then stroking the same rect gives a tinted badge with a
                // border. Reversing the order would paint over the border.
                paint.style = Paint.Style.FILL
                paint.color = lightRed
                canvas.drawRoundRect(licRect, 4f, 4f, paint)
                paint.style = Paint.Style.STROKE
                paint.color = borderRed
                paint.strokeWidth = 0.8f
                canvas.drawRoundRect(licRect, 4f, 4f, paint)

                paint.style = Paint.Style.FILL
                paint.color = brandRed
                paint.textSize = 7.5f
                paint.isFakeBoldText = true
                paint.textAlign = Paint.Align.CENTER
                canvas.drawText("SCHEDULE H1 REGISTER", licRect.centerX(), licRect.top + 10f, paint)

                paint.color = slate500
                paint.textSize = 4.8f
                paint.isFakeBoldText = false
                canvas.drawText("[Rule 65(9), D&C Rules, 1945]", licRect.centerX(), licRect.top + 18f, paint)

                paint.color = slate900
                paint.textSize = 5.5f
                paint.isFakeBoldText = true
                // Longer ranges are cut to 23 characters plus an ellipsis (24 in total) so they
                // fit inside the 145-wide badge.
                val displayRange = if(dateRangeStr.length > 25) dateRangeStr.take(23) + "…" else dateRangeStr
                canvas.drawText(displayRange, licRect.centerX(), licRect.top + 27f, paint)

                curY += 10f
                paint.textAlign = Paint.Align.LEFT
                paint.color = slate900
                paint.textSize = 6.0f
                paint.isFakeBoldText = true
                canvas.drawText("$compDl  |  $compGst", startX, curY, paint)

                curY += 8f
                paint.color = slate500
                paint.textSize = 5.2f
                paint.isFakeBoldText = false
                val compAddr = if(compAddress.length > 45) compAddress.take(43) + "…" else compAddress
                if (compAddr.isNotBlank()) {
                    canvas.drawText(compAddr, startX, curY, paint)
                }

                curY += 7f
            } else {
                // Other pages sub-header
                paint.style = Paint.Style.FILL
                paint.color = brandRed
                canvas.drawRect(startX, curY, endX, curY + 2f, paint)
                
                curY += 12f
                paint.color = brandRed
                paint.textSize = 9.0f
                paint.isFakeBoldText = true
                paint.textAlign = Paint.Align.LEFT
                canvas.drawText("${compName.uppercase(Locale.getDefault())} — SCHEDULE H1 REGISTER", startX, curY, paint)

                paint.color = slate500
                paint.textSize = 5.5f
                paint.isFakeBoldText = false
                paint.textAlign = Paint.Align.RIGHT
                canvas.drawText("Period: $dateRangeStr", endX, curY, paint)
                
                curY += 4f
            }

            // --- Table Column Headers ---
            val tableTop = curY
            val headerHeight = 14f
            paint.style = Paint.Style.FILL
            paint.color = slate50
            canvas.drawRect(startX, curY, endX, curY + headerHeight, paint)

            paint.style = Paint.Style.STROKE
            paint.color = slate200
            paint.strokeWidth = 0.8f
            canvas.drawRect(startX, curY, endX, curY + headerHeight, paint)

            // Column X-coords
            val x1 = startX + 16f // # end
            val x2 = startX + 70f // Date/Bill end
            val x3 = startX + 162f // Patient/Contact end
            val x4 = startX + 254f // Doctor/Reg end
            val x5 = startX + 352f // Drug/Batch end

            canvas.drawLine(x1, curY, x1, curY + headerHeight, paint)
            canvas.drawLine(x2, curY, x2, curY + headerHeight, paint)
            canvas.drawLine(x3, curY, x3, curY + headerHeight, paint)
            canvas.drawLine(x4, curY, x4, curY + headerHeight, paint)
            canvas.drawLine(x5, curY, x5, curY + headerHeight, paint)

            paint.style = Paint.Style.FILL
            paint.color = brandRed
            paint.textSize = 5.8f
            paint.isFakeBoldText = true
            paint.textAlign = Paint.Align.CENTER

            val hcy = curY + 9.5f

            canvas.drawText("#", startX + 8f, hcy, paint)
            canvas.drawText("Date / Bill", startX + 43f, hcy, paint)
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText("Patient & Contact", startX + 74f, hcy, paint)
            canvas.drawText("Doctor & Reg No", startX + 166f, hcy, paint)
            canvas.drawText("Drug & Batch", startX + 258f, hcy, paint)
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText("Qty / MRP", endX - 4f, hcy, paint)

            curY += headerHeight

            // --- Render Rows ---
            val rowHeightValue = 23f
            val limit = if (pageIdx == 0) rowsOnPage1 else rowsPerPage
            // rowIndex carries over between pages, so this end index is absolute and clamped to
            // the list size. With 40 entries, page 3 draws indices 34 to 39.
            val pageRowCount = minOf(rowIndex + limit, entries.size)

            // An empty list gives totalPages = 1, so the placeholder box appears only on page 0.
            if (entries.isNotEmpty()) {
                while (rowIndex < pageRowCount) {
                    val entryRaw = entries[rowIndex]
                    val rowStart = curY
                    val rowEnd = curY + rowHeightValue

                    // Row surface
                    paint.style = Paint.Style.FILL
                    // Stripes are keyed on the absolute row index, so the alternation continues
                    // across page breaks instead of restarting on each page.
                    paint.color = if (rowIndex % 2 == 1) Color.rgb(254, 250, 250) else Color.WHITE
                    canvas.drawRect(startX, rowStart, endX, rowEnd, paint)

                    paint.style = Paint.Style.STROKE
                    paint.color = slate200
                    paint.strokeWidth = 0.5f
                    canvas.drawLine(startX, rowEnd, endX, rowEnd, paint)

                    // Cell lines
                    canvas.drawLine(x1, rowStart, x1, rowEnd, paint)
                    canvas.drawLine(x2, rowStart, x2, rowEnd, paint)
                    canvas.drawLine(x3, rowStart, x3, rowEnd, paint)
                    canvas.drawLine(x4, rowStart, x4, rowEnd, paint)
                    canvas.drawLine(x5, rowStart, x5, rowEnd, paint)

                    paint.style = Paint.Style.FILL
                    paint.textSize = 6.0f
                    paint.color = slate900
                    paint.textAlign = Paint.Align.CENTER
                    paint.isFakeBoldText = false

                    val ry = rowStart + 9.5f
                    // The serial number is 1-based and continues from the previous page.
                    canvas.drawText("${rowIndex + 1}", startX + 8f, ry, paint)

                    canvas.drawText(dateFormatter.format(Date(entryRaw.invoiceDate)), startX + 43f, ry, paint)

                    paint.textAlign = Paint.Align.LEFT
                    paint.isFakeBoldText = true
                    val pName = if(entryRaw.customerName.length > 17) entryRaw.customerName.take(15) + "…" else entryRaw.customerName
                    canvas.drawText(pName, startX + 74f, ry, paint)

                    paint.color = accentBlue
                    val dName = if(entryRaw.doctorName.length > 16) entryRaw.doctorName.take(14) + "…" else entryRaw.doctorName
                    canvas.drawText("Dr. $dName", startX + 166f, ry, paint)

                    paint.color = slate900
                    val mName = if(entryRaw.productName.length > 17) entryRaw.productName.take(15) + "…" else entryRaw.productName
                    canvas.drawText(mName, startX + 258f, ry, paint)

                    paint.textAlign = Paint.Align.RIGHT
                    paint.color = brandRed
                    canvas.drawText("${entryRaw.quantity}", endX - 4f, ry, paint)

                    // Second sub Lines
                    paint.color = slate500
                    paint.isFakeBoldText = false
                    paint.textSize = 5.0f
                    paint.textAlign = Paint.Align.CENTER

                    val sy = rowStart + 19.5f
                    canvas.drawText(entryRaw.invoiceNumber, startX + 43f, sy, paint)

                    paint.textAlign = Paint.Align.LEFT
                    // A blank mobile, Reg, Rx or batch field prints "-" so the cell never looks
                    // unfilled.
                    val phone = entryRaw.customerMobile.takeIf { it.isNotBlank() } ?: "-"
                    canvas.drawText("Mob: $phone", startX + 74f, sy, paint)

                    val dRegNo = entryRaw.doctorRegNo.takeIf { it.isNotBlank() } ?: "-"
                    val rxNo = entryRaw.prescriptionNo.takeIf { it.isNotBlank() } ?: "-"
                    var bottomSub2 = "Reg: $dRegNo | Rx:$rxNo"
                    // The combined string is capped at 22 characters, so a long Reg number can
                    // push the Rx number out of view.
                    if(bottomSub2.length > 22) bottomSub2 = bottomSub2.take(20) + "…"
                    canvas.drawText(bottomSub2, startX + 166f, sy, paint)

                    val bNo = entryRaw.batchNumber.takeIf { it.isNotBlank() } ?: "-"
                    canvas.drawText("B: $bNo", startX + 258f, sy, paint)

                    paint.textAlign = Paint.Align.RIGHT
                    // The default locale may format the decimal separator as a comma.
                    val mVal = String.format(Locale.getDefault(), "%.1f", entryRaw.mrp)
                    canvas.drawText("₹$mVal", endX - 4f, sy, paint)

                    curY = rowEnd
                    rowIndex++
                }
            } else {
                paint.style = Paint.Style.FILL
                paint.color = Color.WHITE
                val emptyBoxHeight = 35f
                canvas.drawRect(startX, curY, endX, curY + emptyBoxHeight, paint)
                paint.style = Paint.Style.STROKE
                paint.color = slate200
                paint.strokeWidth = 0.5f
                canvas.drawRect(startX, curY, endX, curY + emptyBoxHeight, paint)

                paint.style = Paint.Style.FILL
                paint.color = slate500
                paint.textSize = 7.0f
                paint.isFakeBoldText = false
                paint.textAlign = Paint.Align.CENTER
                // 420 / 2 = 210 centres the message across the whole page, not just the table.
                canvas.drawText("No Schedule H1 medicine sales recorded for the selected period.", pageWidth / 2f, curY + 20f, paint)
                curY += emptyBoxHeight
            }

            // Draw outer table boundary
            paint.style = Paint.Style.STROKE
            paint.color = slate200
            paint.strokeWidth = 0.8f
            canvas.drawRect(startX, tableTop, endX, curY, paint)

            // Footer block
            val footerSepY = 549f
            paint.style = Paint.Style.STROKE
            paint.color = slate200
            paint.strokeWidth = 0.5f
            canvas.drawLine(startX, footerSepY, endX, footerSepY, paint)

            paint.style = Paint.Style.FILL
            paint.textAlign = Paint.Align.LEFT
            paint.color = slate500
            paint.textSize = 4.8f
            paint.isFakeBoldText = false
            canvas.drawText("Certified compliant under Rule 65(9) of Drugs & Cosmetics Rules, 1945.", startX, footerSepY+10f, paint)
            canvas.drawText("Prescription register for Schedule H1 antibacterial and habit forming substances.", startX, footerSepY + 19f, paint)

            paint.textAlign = Paint.Align.CENTER
            paint.color = slate900
            paint.textSize = 5.8f
            paint.isFakeBoldText = true
            canvas.drawText("Page ${pageIdx + 1} of $totalPages", pageWidth / 2f, footerSepY + 16f, paint)

            paint.textAlign = Paint.Align.RIGHT
            paint.color = slate900
            paint.isFakeBoldText = false
            paint.textSize = 5.0f
            canvas.drawText("_______________________________", endX, footerSepY + 11f, paint)
            
            paint.isFakeBoldText = true
            paint.textSize = 5.2f
            canvas.drawText("Authorized Pharmacist / Signature & Seal", endX, footerSepY + 20f, paint)

            doc.finishPage(page)
        }

        // Output goes under the app cache, so the system may remove it. mkdirs creates the folder
        // the first time.
        val dir = File(context.cacheDir, "reports")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // The name has one-second precision. Two reports made within the same second get the same
        // name, and the later one replaces the earlier file.
        val timestampFormatted = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fileName = "Schedule_H1_Register_$timestampFormatted.pdf"
        val file = File(dir, fileName)
        // The document is closed on both the success and failure paths. Callers get null on any
        // write error.
        try {
            val fos = FileOutputStream(file)
            doc.writeTo(fos)
            doc.close()
            return file
        } catch (e: Exception) {
            e.printStackTrace()
            doc.close()
            return null
        }
    }
}
