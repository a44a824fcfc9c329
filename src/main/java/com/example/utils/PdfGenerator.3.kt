package com.example.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import com.example.database.CompanyEntity
import com.example.database.CustomerEntity
import com.example.database.SalesInvoiceEntity
import com.example.database.SalesInvoiceWithCustomer
import com.example.database.SalesItemWithProduct
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object PdfGenerator {

    /**
     * Generates an A5 Portrait professional tax invoice (420 x 595 PostScript points)
     */
    private fun generateInvoicePdfA5(
        context: Context,
        invoice: SalesInvoiceWithCustomer,
        items: List<SalesItemWithProduct>,
        company: CompanyEntity?,
        customer: CustomerEntity?,
        salesInvoice: SalesInvoiceEntity?
    ): File? {
        val pdfDocument = PdfDocument()
        val pageWidth = 420
        val pageHeight = 595
        // Single page, 420 × 595 points. All content uses fixed positions within it.
        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        val page = pdfDocument.startPage(pageInfo)
        val canvas = page.canvas

        val paint = Paint().apply { isAntiAlias = true }

        val margin = 14f
        var y = 22f
        val rightAlignX = pageWidth - margin

        val textDarkColor = Color.rgb(15, 23, 42) // Slate 900
        val textMutedColor = Color.rgb(100, 116, 139) // Slate 500
        val primaryBlue = Color.rgb(30, 64, 175) // Royal blue
        val borderLineColor = Color.rgb(203, 213, 225) // Slate 300
        val sectionBgColor = Color.rgb(241, 245, 249) // Slate 100
        val headerBorderColor = Color.rgb(51, 65, 85) // Slate 700
        val savingsGreen = Color.rgb(5, 150, 105) // Emerald green

        // A blank trade name falls back to businessName. A null trade name, or a null company,
        // goes straight to the default.
        val companyName = company?.tradeName?.ifBlank { company?.businessName } ?: "PHARMAMANAGER"
        val compAddr = company?.address?.takeIf { it.isNotBlank() } ?: ""
        val compState = company?.state?.takeIf { it.isNotBlank() } ?: ""
        val compPin = company?.pinCode?.takeIf { it.isNotBlank() } ?: ""
        // State and PIN join with " - ", then join the address with ", ". For example, address
        // "Main Rd", state "S", PIN "123456" gives "Main Rd, S - 123456". Empty pieces are
        // dropped.
        val fullAddr = listOfNotNull(compAddr.ifBlank { null }, listOfNotNull(compState.ifBlank { null }, compPin.ifBlank { null }).joinToString(" - ")).filter { it.isNotBlank() }.joinToString(", ")

        val compMob = company?.mobile?.takeIf { it.isNotBlank() }?.let { "Mob: $it" }
        val compEmail = company?.email?.takeIf { it.isNotBlank() }?.let { "Email: $it" }
        val contactStr = listOfNotNull(compMob, compEmail).joinToString(" | ")

        // 1. Header Row: Business Name & Invoice Identifier
        paint.color = primaryBlue
        paint.textSize = 12.5f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText(companyName.uppercase(Locale.getDefault()), margin, y, paint)

        // The badge is 111pt wide and spans 12pt above to 6pt below the name baseline. It shares
        // the row with the company name.
        val headerRect = RectF(rightAlignX - 111f, y - 12f, rightAlignX, y + 6f)
        paint.color = Color.rgb(238, 242, 255) // Indigo 50
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(headerRect, 3f, 3f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = primaryBlue
        paint.strokeWidth = 0.8f
        canvas.drawRoundRect(headerRect, 3f, 3f, paint)

        paint.style = Paint.Style.FILL
        paint.color = primaryBlue
        paint.textSize = 8.5f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("TAX INVOICE", headerRect.centerX(), headerRect.centerY() + 3f, paint)
        paint.color = textMutedColor
        paint.textSize = 5.2f
        paint.isFakeBoldText = false
        canvas.drawText("RETAIL CASH MEMO", headerRect.centerX(), headerRect.bottom + 7f, paint)

        y += 9f
        // Always present, so the licence line is never empty.
        val gstinStr = company?.gstin?.takeIf { it.isNotBlank() }?.let { "GSTIN: $it" } ?: "GSTIN: Unregistered"
        val dlStr = company?.drugLicenseNumber?.takeIf { it.isNotBlank() }?.let { "D.L. No: $it" }
        val licenseStr = listOfNotNull(gstinStr, dlStr).joinToString("   |   ")
        paint.isFakeBoldText = true
        paint.color = textDarkColor
        paint.textSize = 6.2f
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText(licenseStr, margin, y, paint)
        paint.color = textMutedColor
        paint.textSize = 5.6f
        paint.isFakeBoldText = false
        y += 8f
        // Addresses over 50 characters are cut to 48 plus an ellipsis, so the line stays on the
        // page.
        val addrDisplay = if (fullAddr.isBlank()) null else if (fullAddr.length > 50) fullAddr.take(48) + "…" else fullAddr
        val businessInfoSummary = listOfNotNull(addrDisplay, contactStr.ifBlank { null }).joinToString("  •  ")
        if (businessInfoSummary.isNotBlank()) {
            canvas.drawText(businessInfoSummary, margin, y, paint)
        }
        y += 5f

        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        paint.strokeWidth = 0.6f
        canvas.drawLine(margin, y, rightAlignX, y, paint)
        y += 3f

        // 2. Client Bill-To & Invoice Properties Split Card
        val splitRectHeight = 41f
        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        paint.strokeWidth = 0.7f
        canvas.drawRect(margin, y, rightAlignX, y + splitRectHeight, paint)
        // Splits the card at the page midpoint: 14 + 392 / 2 = 210.
        val splitDiv = margin + (rightAlignX - margin) / 2f
        canvas.drawLine(splitDiv, y, splitDiv, y + splitRectHeight, paint)

        paint.style = Paint.Style.FILL
        paint.color = sectionBgColor
        canvas.drawRect(margin, y, splitDiv, y + 11f, paint)
        canvas.drawRect(splitDiv, y, rightAlignX, y + 11f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        canvas.drawLine(margin, y + 11f, rightAlignX, y + 11f, paint)

        paint.style = Paint.Style.FILL
        paint.isFakeBoldText = true
        paint.textSize = 5.8f
        paint.color = primaryBlue
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("BILLED TO / CUSTOMER", margin + 5f, y + 8.2f, paint)
        canvas.drawText("INVOICE DETAILS", splitDiv + 5f, y + 8.2f, paint)

        y += 20f
        paint.color = textDarkColor
        paint.isFakeBoldText = true
        paint.textSize = 7.0f
        // Falls back to the name stored on the invoice when there is no customer record or its
        // name is blank.
        val cusNameDisplay = customer?.name.takeIf { !it.isNullOrBlank() } ?: invoice.customerName
        // Names over 25 characters are cut to 23 plus an ellipsis, so they stay inside the left
        // half of the card.
        canvas.drawText(if (cusNameDisplay.length > 25) cusNameDisplay.take(23) + "…" else cusNameDisplay, margin + 5f, y, paint)
        paint.isFakeBoldText = false
        paint.textSize = 5.6f
        paint.color = textMutedColor
        y += 8f
        val mobArea = customer?.mobile?.takeIf { it.isNotBlank() }?.let { "Mob: $it" } ?: "Mob: -"
        // The address is cut to 18 characters so the mobile and address line fits the half-width
        // card.
        val addrArea = customer?.address?.takeIf { it.isNotBlank() }?.let { "Addr: ${it.take(18)}" } ?: ""
        canvas.drawText(listOfNotNull(mobArea, addrArea.ifBlank { null }).joinToString(" | "), margin + 5f, y, paint)
        y += 8f
        val gstinDisplay = customer?.gstin?.takeIf { it.isNotBlank() }?.let { "GST: $it" } ?: "Consumer / Retail"
        canvas.drawText(gstinDisplay, margin + 5f, y, paint)

        // 12-hour time with an AM/PM marker, formatted in the device locale.
        val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault())
        val dateStr = sdf.format(Date(invoice.invoiceDate))
        // y is 83 here, so iy starts at 67, the same baseline as the customer name. The right
        // column then lines up with the left.
        var iy = y - 16f
        paint.isFakeBoldText = true
        paint.color = primaryBlue
        paint.textSize = 7.0f
        canvas.drawText("Inv No: ${invoice.invoiceNumber}", splitDiv + 5f, iy, paint)
        paint.textAlign = Paint.Align.RIGHT
        paint.color = textDarkColor
        paint.isFakeBoldText = false
        paint.textSize = 5.6f
        canvas.drawText(dateStr, rightAlignX - 5f, iy, paint)

        iy += 8f
        val salesTypeStr = salesInvoice?.salesType ?: "CASH"
        paint.textAlign = Paint.Align.LEFT
        paint.isFakeBoldText = true
        canvas.drawText("Pay Mode: $salesTypeStr", splitDiv + 5f, iy, paint)
        paint.textAlign = Paint.Align.RIGHT
        paint.isFakeBoldText = false
        paint.color = textMutedColor
        canvas.drawText("Status: ${invoice.status}", rightAlignX - 5f, iy, paint)

        iy += 8f
        paint.textAlign = Paint.Align.LEFT
        paint.isFakeBoldText = false
        paint.color = textMutedColor
        canvas.drawText("Prescription: Doctor Rx", splitDiv + 5f, iy, paint)

        // Leaves y at 92, 4pt below the card bottom at 88 (card top 47 plus height 41).
        y += 9f // Skip right below card

        // These seven widths total 346. The amount column takes the remaining 46 of the 392pt
        // between the margins (14 to 406).
        val cols = floatArrayOf(
            16f, // 1. # column
            150f, // 2. Particulars
            42f, // 3. Batch
            36f, // 4. Expiry
            28f, // 5. Qty
            38f, // 6. MRP
            36f // 7. Rate
        )

        var tx = margin
        val tableTopY = y
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(226, 232, 240) // Slate 200
        canvas.drawRect(margin, tableTopY, rightAlignX, tableTopY + 13f, paint)
        paint.color = textDarkColor
        paint.isFakeBoldText = true
        paint.textSize = 5.8f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("#", tx + cols[0] / 2f, tableTopY + 9f, paint)
        tx += cols[0]

        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("ITEM PARTICULARS / DRUG", tx + 3f, tableTopY + 9f, paint)
        tx += cols[1]

        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("BATCH", tx + cols[2] / 2f, tableTopY + 9f, paint)
        tx += cols[2]

        canvas.drawText("EXP", tx + cols[3] / 2f, tableTopY + 9f, paint)
        tx += cols[3]

        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText("QTY", tx + cols[4] - 3f, tableTopY + 9f, paint)
        tx += cols[4]

        canvas.drawText("MRP(₹)", tx + cols[5] - 3f, tableTopY + 9f, paint)
        tx += cols[5]

        canvas.drawText("RATE(₹)", tx + cols[6] - 3f, tableTopY + 9f, paint)
        tx += cols[6]

        canvas.drawText("AMOUNT(₹)", rightAlignX - 3f, tableTopY + 9f, paint)

        paint.style = Paint.Style.STROKE
        paint.color = Color.rgb(51, 65, 85) // Slate 700
        paint.strokeWidth = 0.8f
        canvas.drawRect(margin, tableTopY, rightAlignX, tableTopY + 13f, paint)

        y = tableTopY + 13f
        var totalGrossMrp = 0.0
        var totalDiscountAmt = 0.0

        // Iterate to draw items grid rows
        items.take(14).forEachIndexed { index, item ->
            val rowTop = y
            val rowHeight = 14.5f
            y += rowHeight

            // A zero or negative MRP falls back to the sales rate, so that row adds no discount
            // when its net equals quantity times rate.
            val effMrp = if (item.mrp > 0.0) item.mrp else item.salesRate
            val qty = item.quantity.toDouble()
            val subMrp = qty * effMrp
            // The discount is clamped at zero, so a net above quantity times MRP never lowers the
            // savings. For example, 2 × 50.00 = 100.00 against a net of 90.00 gives 10.00.
            val discRowAmt = max(0.0, subMrp - item.netAmount)
            totalGrossMrp += subMrp
            totalDiscountAmt += discRowAmt

            // Odd rows get a fill drawn before their text, so the text stays on top.
            if (index % 2 == 1) {
                paint.style = Paint.Style.FILL
                paint.color = Color.rgb(248, 250, 252) // Slate 50
                canvas.drawRect(margin, rowTop, rightAlignX, y, paint)
            }

            paint.style = Paint.Style.FILL
            paint.textSize = 6.2f
            paint.color = textDarkColor
            tx = margin

            paint.isFakeBoldText = false
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText("${index + 1}", tx + cols[0] / 2f, rowTop + 9.5f, paint)
            tx += cols[0]

            paint.textAlign = Paint.Align.LEFT
            paint.isFakeBoldText = true
            // Same 25/23 cut as the customer name, sized to the 150pt particulars column.
            canvas.drawText(if (item.productName.length > 25) item.productName.take(23) + "…" else item.productName, tx + 3f, rowTop + 9.5f, paint)
            tx += cols[1]

            paint.textAlign = Paint.Align.CENTER
            paint.isFakeBoldText = false
            paint.color = textDarkColor
            canvas.drawText(if (item.batchNumber.isBlank()) "-" else item.batchNumber, tx + cols[2] / 2f, rowTop + 9.5f, paint)
            tx += cols[2]
            paint.color = textMutedColor
            canvas.drawText(if (item.expiryDate.isBlank()) "-" else item.expiryDate, tx + cols[3] / 2f, rowTop + 9.5f, paint)
            tx += cols[3]

            paint.textAlign = Paint.Align.RIGHT
            paint.isFakeBoldText = true
            paint.color = textDarkColor
            // Free quantity is shown after a plus, for example "10+2". Only the paid quantity
            // feeds the MRP totals.
            val qtyDisplay = if (item.freeQuantity > 0) "${item.quantity}+${item.freeQuantity}" else "${item.quantity}"
            canvas.drawText(qtyDisplay, tx + cols[4] - 3f, rowTop + 9.5f, paint)
            tx += cols[4]

            paint.isFakeBoldText = false
            canvas.drawText(String.format(Locale.getDefault(), "%.2f", effMrp), tx + cols[5] - 3f, rowTop + 9.5f, paint)
            tx += cols[5]
            canvas.drawText(String.format(Locale.getDefault(), "%.2f", item.salesRate), tx + cols[6] - 3f, rowTop + 9.5f, paint)
            tx += cols[6]

            paint.color = textDarkColor
            paint.isFakeBoldText = true
            canvas.drawText(String.format(Locale.getDefault(), "%.2f", item.netAmount), rightAlignX - 3f, rowTop + 9.5f, paint)

            paint.style = Paint.Style.STROKE
            paint.color = borderLineColor
            paint.strokeWidth = 0.4f
            canvas.drawLine(margin, y, rightAlignX, y, paint)
        }

        // Render border lines for the empty rows down to the table bottom
        val targetBottomY = 330f
        // With at most 14 rows y is at most 308, so this loop always runs. The last step is
        // clamped so the table always closes at exactly 330, even when items is empty.
        while (y < targetBottomY) {
            y = min(y + 14.5f, targetBottomY)
            paint.style = Paint.Style.STROKE
            paint.color = borderLineColor
            paint.strokeWidth = 0.3f
            canvas.drawLine(margin, y, rightAlignX, y, paint)
        }

        // Paint vertical column separator lines for the grid
        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        paint.strokeWidth = 0.4f
        var cbx = margin
        // Separators are drawn after the rows so the shaded odd rows cannot paint over them. They
        // run from the table top to the final y of 330.
        canvas.drawLine(cbx + cols[0], tableTopY, cbx + cols[0], y, paint); cbx += cols[0]
        canvas.drawLine(cbx + cols[1], tableTopY, cbx + cols[1], y, paint); cbx += cols[1]
        canvas.drawLine(cbx + cols[2], tableTopY, cbx + cols[2], y, paint); cbx += cols[2]
        canvas.drawLine(cbx + cols[3], tableTopY, cbx + cols[3], y, paint); cbx += cols[3]
        canvas.drawLine(cbx + cols[4], tableTopY, cbx + cols[4], y, paint); cbx += cols[4]
        canvas.drawLine(cbx + cols[5], tableTopY, cbx + cols[5], y, paint); cbx += cols[5]
        canvas.drawLine(cbx + cols[6], tableTopY, cbx + cols[6], y, paint)

        paint.style = Paint.Style.STROKE
        paint.color = headerBorderColor
        paint.strokeWidth = 0.8f
        // The outer border is drawn last so it sits on top of row fills and filler lines.
        canvas.drawRect(margin, tableTopY, rightAlignX, y, paint)

        // Fixed restart 5pt below the table bottom, whatever was drawn above. The lower boxes span
        // 335 to 475.
        y = 335f

        // 4. GST Bifurcation Tax Breakup & Legal Disclaimer bottom footer box / Savings Card side-by-side
        val bottomGridTopY = y
        val bottomGridHeight = 140f
        val bottomGridMiddleDiv = margin + (rightAlignX - margin) / 2f

        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        paint.strokeWidth = 0.7f
        canvas.drawRect(margin, bottomGridTopY, bottomGridMiddleDiv, bottomGridTopY + bottomGridHeight, paint)
        paint.style = Paint.Style.FILL
        paint.color = sectionBgColor
        canvas.drawRect(margin, bottomGridTopY, bottomGridMiddleDiv, bottomGridTopY + 11f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        canvas.drawLine(margin, bottomGridTopY + 11f, bottomGridMiddleDiv, bottomGridTopY + 11f, paint)

        paint.style = Paint.Style.FILL
        paint.color = primaryBlue
        paint.textSize = 5.8f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("GST BREAKUP & TERMS", margin + 5f, bottomGridTopY + 8f, paint)

        // Calculate taxation bifurcations
        val isInterState = isInterStateSale(company, customer)

        var tby = bottomGridTopY + 18f
        paint.color = textMutedColor
        paint.textSize = 4.8f
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("Slab", margin + 4f, tby, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText("Taxable", margin + 55f, tby, paint)
        // Inter-state sales show one IGST column. Otherwise the tax is split evenly into CGST and
        // SGST columns.
        if (isInterState) {
            canvas.drawText("IGST", margin + 115f, tby, paint)
        } else {
            canvas.drawText("CGST", margin + 95f, tby, paint)
            canvas.drawText("SGST", margin + 135f, tby, paint)
        }
        canvas.drawText("Tax ₹", margin + 192f, tby, paint)

        // Sums net amount per GST rate over every entry in items. Each slab row is computed from
        // these inclusive totals.
        val gstTaxesMap = mutableMapOf<Double, Double>()
        items.forEach { item ->
            val percent = item.gstPercent
            val curr = gstTaxesMap[percent] ?: 0.0
            gstTaxesMap[percent] = curr + item.netAmount
        }

        tby += 8f
        // Sorted by rate so slabs print from lowest to highest.
        val sortedSlabs = gstTaxesMap.toSortedMap()
        sortedSlabs.forEach { (percent, sumNet) ->
            val baseAmt = if (percent > 0.0) sumNet / (1.0 + (percent / 100.0)) else sumNet
            val gstAmt = sumNet - baseAmt
            val halfGst = gstAmt / 2.0

            // Whole rates print without decimals (12.0 as "12%"). Fractional ones keep them (2.5
            // as "2.5%").
            val percentLabel = if (percent % 1.0 == 0.0) "${percent.toInt()}%" else "$percent%"
            paint.color = textDarkColor
            paint.textSize = 5.0f
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText(percentLabel, margin + 4f, tby, paint)
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(String.format(Locale.getDefault(), "%.1f", baseAmt), margin + 55f, tby, paint)

            if (isInterState) {
                canvas.drawText(String.format(Locale.getDefault(), "%.1f", gstAmt), margin + 115f, tby, paint)
            } else {
                canvas.drawText(String.format(Locale.getDefault(), "%.1f", halfGst), margin + 95f, tby, paint)
                canvas.drawText(String.format(Locale.getDefault(), "%.1f", halfGst), margin + 135f, tby, paint)
            }

            paint.isFakeBoldText = true
            canvas.drawText(String.format(Locale.getDefault(), "%.1f", gstAmt), margin + 192f, tby, paint)
            paint.isFakeBoldText = false
            tby += 8f
        }

        // Legal terms
        var cy = max(tby + 4f, bottomGridTopY + 56f)
        paint.color = textMutedColor
        paint.textSize = 4.8f
        paint.textAlign = Paint.Align.LEFT
        paint.isFakeBoldText = false
        canvas.drawText("1. Goods once sold not returned without bill.", margin + 4f, cy, paint)
        cy += 7.5f
        canvas.drawText("2. Check batch & expiry before leaving counter.", margin + 4f, cy, paint)
        cy += 7.5f
        canvas.drawText("3. Storage as per medicine label instructions.", margin + 4f, cy, paint)
        cy += 7.5f
        canvas.drawText("4. Disputes subject to local jurisdiction only.", margin + 4f, cy, paint)

        // 5. Savings card message
        val totalDiscountSum = totalDiscountAmt + (salesInvoice?.billDiscount ?: 0.0)

        val savingsCardRect = RectF(margin + 4f, bottomGridTopY + 122f, bottomGridMiddleDiv - 4f, bottomGridTopY + 137f)
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(236, 253, 245) // Minty fresh savings card highlight
        canvas.drawRoundRect(savingsCardRect, 3f, 3f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = Color.rgb(5, 150, 105) // Emerald green
        paint.strokeWidth = 0.7f
        canvas.drawRoundRect(savingsCardRect, 3f, 3f, paint)

        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(5, 150, 105)
        paint.textSize = 5.8f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER
        val savingsMsgText = if (totalDiscountSum > 0.0) {
            "★ YOU SAVED ₹${String.format(Locale.getDefault(), "%.2f", totalDiscountSum)}! ★"
        } else {
            "★ ASSURED QUALITY & BEST PRICES ★"
        }
        canvas.drawText(savingsMsgText, savingsCardRect.centerX(), savingsCardRect.centerY() + 2f, paint)

        // 6. Amount Box, Word representations & Total Calculations
        val totalTop = bottomGridTopY
        val totalHeight = 140f
        val totalLeft = bottomGridMiddleDiv + 5f
        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        paint.strokeWidth = 0.7f
        canvas.drawRect(totalLeft, totalTop, rightAlignX, totalTop + totalHeight, paint)
        paint.style = Paint.Style.FILL
        paint.color = sectionBgColor
        canvas.drawRect(totalLeft, totalTop, rightAlignX, totalTop + 11f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        canvas.drawLine(totalLeft, totalTop + 11f, rightAlignX, totalTop + 11f, paint)

        paint.style = Paint.Style.FILL
        paint.color = primaryBlue
        paint.textSize = 5.8f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("BILL TOTALS", totalLeft + 5f, totalTop + 8f, paint)

        var totalsY = totalTop + 22f

        // Draws one label/value row in the totals box and moves down to the next row
        fun drawA5PortraitTotalRow(label: String, value: String, isDiscount: Boolean = false) {
            paint.style = Paint.Style.FILL
            paint.color = textMutedColor
            paint.isFakeBoldText = false
            paint.textSize = 5.6f
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText(label, totalLeft + 5f, totalsY, paint)

            paint.textAlign = Paint.Align.RIGHT
            if (isDiscount) {
                paint.color = savingsGreen
                paint.isFakeBoldText = true
            } else {
                paint.color = textDarkColor
            }
            canvas.drawText(value, rightAlignX - 5f, totalsY, paint)
            // Reset bold
            paint.isFakeBoldText = false
            totalsY += 8f
        }

        drawA5PortraitTotalRow("Gross MRP Total:", "₹${String.format(Locale.getDefault(), "%.2f", totalGrossMrp)}")
        // The discount row is drawn only when there is something to show. The same applies to tax
        // and round-off.
        if (totalDiscountSum > 0.0) {
            drawA5PortraitTotalRow("Total Discount (-):", "-₹${String.format(Locale.getDefault(), "%.2f", totalDiscountSum)}", true)
        }

        // The stored subtotal is used only when present and positive. Otherwise it is derived as
        // gross MRP minus all discounts.
        val taxableTotal = salesInvoice?.subTotal.takeIf { it != null }?.takeIf { it > 0.0 } ?: (totalGrossMrp - totalDiscountSum)
        drawA5PortraitTotalRow("Taxable / Subtotal:", "₹${String.format(Locale.getDefault(), "%.2f", taxableTotal)}")

        // A missing or zero tax amount omits the row entirely.
        val taxTotal = salesInvoice?.taxAmount ?: 0.0
        if (taxTotal > 0.0) {
            drawA5PortraitTotalRow("Total GST Tax (+):", "₹${String.format(Locale.getDefault(), "%.2f", taxTotal)}")
        }

        val roundVal = salesInvoice?.roundOff ?: 0.0
        if (roundVal != 0.0) {
            // The sign is printed separately and the value as its absolute. For example, -0.40
            // shows as "-₹0.40".
            val signStr = if (roundVal > 0.0) "+₹" else "-₹"
            drawA5PortraitTotalRow("Round Off:", "$signStr${String.format(Locale.getDefault(), "%.2f", abs(roundVal))}")
        }

        // The band fills the bottom 26pt of the totals box (114 to 140). At most five total rows
        // are drawn, from 22 to 54, so they stay above it.
        val netPayRect = RectF(totalLeft, totalTop + 114f, rightAlignX, totalTop + 140f)
        paint.style = Paint.Style.FILL
        paint.color = primaryBlue
        canvas.drawRect(netPayRect, paint)
        paint.color = Color.WHITE
        paint.textSize = 7.5f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("NET PAYABLE:", totalLeft + 5f, netPayRect.centerY() + 2.8f, paint)
        paint.textAlign = Paint.Align.RIGHT
        paint.textSize = 9.5f
        canvas.drawText("₹${String.format(Locale.getDefault(), "%.2f", invoice.netAmount)}", rightAlignX - 5f, netPayRect.centerY() + 2.8f, paint)

        // Amount words
        cy = totalTop + 150f
        paint.textAlign = Paint.Align.LEFT
        paint.color = textDarkColor
        paint.textSize = 5.6f
        paint.isFakeBoldText = true
        canvas.drawText("Amount in Words: ", margin, cy, paint)
        paint.color = primaryBlue
        val rawWords = NumberToWordsConverter.convert(invoice.netAmount)
        // Cut to 53 characters plus an ellipsis so the words stay on one line.
        canvas.drawText(if (rawWords.length > 55) rawWords.take(53) + "…" else rawWords, margin + 56f, cy, paint)

        // 7. Signatures
        // Customer Sig
        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        paint.strokeWidth = 0.5f
        canvas.drawLine(margin + 10f, totalTop + 186f, margin + 90f, totalTop + 186f, paint)
        paint.style = Paint.Style.FILL
        paint.color = textDarkColor
        paint.textSize = 5.2f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("Customer's Signature", margin + 50f, totalTop + 194f, paint)

        // Authorized signatory block
        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        paint.strokeWidth = 0.5f
        canvas.drawLine(rightAlignX - 95f, totalTop + 186f, rightAlignX - 5f, totalTop + 186f, paint)
        paint.style = Paint.Style.FILL
        paint.color = textDarkColor
        paint.textSize = 5.5f
        paint.isFakeBoldText = true
        canvas.drawText("Authorized Signatory", rightAlignX - 50f, totalTop + 194f, paint)
        paint.textSize = 5.0f
        paint.isFakeBoldText = false
        paint.color = textMutedColor
        canvas.drawText("For $companyName", rightAlignX - 50f, totalTop + 202f, paint)

        paint.textAlign = Paint.Align.LEFT
        paint.color = textMutedColor
        paint.textSize = 5.2f
        canvas.drawText("E. & O.E.  •  Computer Generated Invoice", margin, totalTop + 214f, paint)

        paint.textAlign = Paint.Align.CENTER
        paint.color = textMutedColor
        paint.textSize = 6.0f
        paint.isFakeBoldText = true
        canvas.drawText("*** THANK YOU! VISIT AGAIN ***", pageWidth / 2f, totalTop + 224f, paint)

        pdfDocument.finishPage(page)

        // The invoices folder under the cache directory is created on first use.
        val exportDir = File(context.cacheDir, "invoices")
        if (!exportDir.exists()) {
            exportDir.mkdirs()
        }
        // The file name comes from the invoice number, so regenerating the same invoice replaces
        // the earlier file.
        val pdfFile = File(exportDir, "Invoice_${invoice.invoiceNumber}.pdf")

        // The document is closed on both paths. Any write failure returns null instead of
        // throwing.
        return try {
            pdfDocument.writeTo(FileOutputStream(pdfFile))
            pdfDocument.close()
            pdfFile
        } catch (e: Exception) {
            e.printStackTrace()
            pdfDocument.close()
            null
        }
    }

}
