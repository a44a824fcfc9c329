package com.example.utils

import android.content.Context
import android.graphics.Canvas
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
import kotlin.math.roundToInt

// This file shows part of the PdfGenerator class: the A4 tax invoice layout and the
// financial summary rows drawn beneath the item table. The other members of the class
// are declared in the other parts.
// Used here, declared in other parts:
//   private fun isInterStateSale(company: CompanyEntity?, customer: CustomerEntity?): Boolean
class PdfGenerator {

    /**
     * Draws the whole invoice on one A4 page, started once and finished once, and writes it to the
     * app cache. Returns the written file, or null if writing fails. Item rows are not split
     * across pages.
     */
    private fun generateInvoicePdfA4(
        context: Context,
        invoice: SalesInvoiceWithCustomer,
        items: List<SalesItemWithProduct>,
        company: CompanyEntity?,
        customer: CustomerEntity?,
        invoiceEntity: SalesInvoiceEntity?
    ): File? {
        val pdfDocument = PdfDocument()
        // PdfDocument measures in points, so 595 x 842 is A4 at 72 points per inch, and this is
        // page number 1.
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create() // A4 Size: 595x842 points
        var page = pdfDocument.startPage(pageInfo)
        var canvas: Canvas = page.canvas
        // One Paint is shared by every block below. Each block sets its own style, colour, size,
        // bold and alignment first, because the previous block leaves its settings behind.
        val paint = Paint().apply {
            isAntiAlias = true
        }

        val x1 = 28f
        val x2 = 567f
        var y = 32f

        val darkSlate = Color.rgb(51, 65, 85)
        val lightBorder = Color.rgb(203, 213, 225)
        val headerBg = Color.rgb(241, 245, 249)
        val highlightBg = Color.rgb(226, 232, 240)
        val brandColor = Color.rgb(15, 23, 42) // Slate 900
        val textSec = Color.rgb(100, 116, 139) // Slate 500
        val accentColor = Color.rgb(30, 64, 175) // Blue 800
        val accentBg = Color.rgb(238, 242, 255)

        // 1. Header Banner
        val shopName = company?.tradeName?.ifBlank { company.businessName }
            ?: "PHARMAMANAGER"
            
        // Joins the address with "state - pin" and drops any blank part. For example "12 Main Rd",
        // "Kerala", "682001" gives "12 Main Rd, Kerala - 682001". If state and pin are both
        // missing, the inner join gives "", which the blank filter then removes.
        val addressStr = listOf(
            company?.address?.takeIf { it.isNotBlank() },
            listOf(company?.state?.takeIf { it.isNotBlank() }, company?.pinCode?.takeIf { it.isNotBlank() })
                .filterNotNull()
                .joinToString(" - ")
        )
        .filterNotNull()
        .filter { it.isNotBlank() }
        .joinToString(", ")
        
        val contactStr = listOfNotNull(
            company?.mobile?.takeIf { it.isNotBlank() }?.let { "Mob: $it" },
            company?.email?.takeIf { it.isNotBlank() }?.let { "Email: $it" }
        ).joinToString(" | ")

        paint.color = accentColor
        paint.textSize = 17f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        // drawText places text on its baseline, so y + 14 puts the cap height just below the
        // current top.
        canvas.drawText(shopName.uppercase(Locale.getDefault()), x1, y + 14f, paint)
        y += 14f

        paint.color = brandColor
        paint.textSize = 8.5f
        paint.isFakeBoldText = false
        if (addressStr.isNotBlank()) {
            canvas.drawText(addressStr, x1, y + 14f, paint)
        }
        // y moves down even when the line is blank, so the lines below keep fixed positions
        // whatever company fields exist.
        y += 14f
        if (contactStr.isNotBlank()) {
            canvas.drawText(contactStr, x1, y + 12f, paint)
        }
        y += 12f

        val gstinStr = company?.gstin?.takeIf { it.isNotBlank() }?.let { "GSTIN: $it" } ?: "GSTIN: Unregistered"
        val dlStr = company?.drugLicenseNumber?.takeIf { it.isNotBlank() }?.let { "D.L. No: $it" }
        val taxLicenseLine = listOfNotNull(gstinStr, dlStr).joinToString("   |   ")
        paint.isFakeBoldText = true
        paint.color = brandColor
        paint.textSize = 8.5f
        canvas.drawText(taxLicenseLine, x1, y + 14f, paint)

        // Tax Invoice Highlight
        val invoiceBoxWidth = 137f
        // The box runs from 430 to 567 and starts at the same top (32) as the shop name. The
        // header text on the left has to stay narrower than 402 points to keep clear of it.
        val invoiceBoxX = x2 - invoiceBoxWidth
        val invoiceBoxY = 32f
        val invoiceBoxHeight = 34f
        
        val rectTop = RectF(invoiceBoxX, invoiceBoxY, x2, invoiceBoxY + invoiceBoxHeight)
        paint.color = accentBg
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(rectTop, 6f, 6f, paint)
        
        paint.color = accentColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f
        canvas.drawRoundRect(rectTop, 6f, 6f, paint)
        
        paint.style = Paint.Style.FILL
        paint.color = accentColor
        paint.textSize = 12f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("TAX INVOICE", rectTop.centerX(), invoiceBoxY + 17f, paint)
        
        paint.textSize = 7.5f
        paint.isFakeBoldText = false
        paint.color = textSec
        canvas.drawText("ORIGINAL FOR RECIPIENT", rectTop.centerX(), invoiceBoxY + 28f, paint)

        // This is a fixed top for the frame, not derived from the header lines above. Extra header
        // lines would need this value moved.
        y = 96f

        // 2. Borders Frame
        val frameHeight = 70f
        val boxTop = 96f
        val boxBot = boxTop + frameHeight
        // Splits the frame into buyer (left) and invoice details (right). The item table also
        // anchors its numeric columns to this x.
        val midX = 305f

        paint.color = lightBorder
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f
        canvas.drawRect(x1, boxTop, x2, boxBot, paint)
        canvas.drawLine(midX, boxTop, midX, boxBot, paint)

        // Sub headers inside boxes
        paint.style = Paint.Style.FILL
        paint.color = headerBg
        canvas.drawRect(x1, boxTop, midX, boxTop + 16f, paint)
        canvas.drawRect(midX, boxTop, x2, boxTop + 16f, paint)
        
        paint.color = lightBorder
        paint.style = Paint.Style.STROKE
        canvas.drawLine(x1, boxTop + 16f, x2, boxTop + 16f, paint)

        paint.style = Paint.Style.FILL
        paint.color = textSec
        paint.textSize = 8f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("BILLED TO / BUYER DETAILS", x1 + 8f, boxTop + 12f, paint)
        canvas.drawText("INVOICE & PAYMENT DETAILS", midX + 8f, boxTop + 12f, paint)

        // Left Billing Details
        val custName = customer?.name?.takeIf { it.isNotBlank() } ?: invoice.customerName
        val custMobile = customer?.mobile?.takeIf { it.isNotBlank() }?.let { "Mobile: $it" } ?: "Mobile: N/A"
        val custAddress = customer?.address?.takeIf { it.isNotBlank() }?.let { "Address: $it" } ?: "Address: Local"
        val custGst = customer?.gstin?.takeIf { it.isNotBlank() }?.let { "GSTIN: $it" } ?: "GSTIN: Unregistered"

        var textY = boxTop + 29f
        paint.textSize = 9f
        paint.color = brandColor
        paint.isFakeBoldText = true
        canvas.drawText(custName, x1 + 8f, textY, paint)

        paint.isFakeBoldText = false
        paint.textSize = 8f
        paint.color = brandColor
        textY += 12f
        canvas.drawText(custMobile, x1 + 8f, textY, paint)
        textY += 11f
        canvas.drawText(custAddress, x1 + 8f, textY, paint)
        textY += 10f
        canvas.drawText(custGst, x1 + 8f, textY, paint)

        // Right Invoice Details
        val dateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault())
        val dateStr = dateFormat.format(Date(invoice.invoiceDate))
        // Falls back to "CASH" when there is no stored invoice entity.
        val methodStr = invoiceEntity?.salesType ?: "CASH"
        // Place of supply is taken from the company's own state.
        val placeStr = company?.state?.takeIf { it.isNotBlank() } ?: "State"

        textY = boxTop + 29f
        paint.textSize = 8f
        paint.isFakeBoldText = false
        paint.color = brandColor
        canvas.drawText("Invoice No :", midX + 8f, textY, paint)
        paint.isFakeBoldText = true
        canvas.drawText(invoice.invoiceNumber, midX + 68f, textY, paint)
        
        paint.isFakeBoldText = false
        textY += 12f
        canvas.drawText("Date & Time:", midX + 8f, textY, paint)
        canvas.drawText(dateStr, midX + 68f, textY, paint)
        
        textY += 11f
        canvas.drawText("Payment Mode:", midX + 8f, textY, paint)
        paint.isFakeBoldText = true
        canvas.drawText(methodStr, midX + 68f, textY, paint)
        
        paint.isFakeBoldText = false
        textY += 10f
        canvas.drawText("Place of Supply:", midX + 8f, textY, paint)
        canvas.drawText(placeStr, midX + 68f, textY, paint)

        // 3. ITEM HEADER
        y += frameHeight + 6f
        val colHeaderY = y

        paint.style = Paint.Style.FILL
        paint.color = highlightBg
        canvas.drawRect(x1, colHeaderY, x2, colHeaderY + 20f, paint)
        
        paint.style = Paint.Style.STROKE
        paint.color = darkSlate
        paint.strokeWidth = 1f
        canvas.drawRect(x1, colHeaderY, x2, colHeaderY + 20f, paint)

        paint.style = Paint.Style.FILL
        paint.color = brandColor
        paint.textSize = 7.5f
        paint.isFakeBoldText = true
        
        // These x anchors must match the row text positions and the divider list below. Each
        // divider sits about 3 points to the right of its column's anchor.
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("#", x1 + 9f, colHeaderY + 13f, paint)
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("Item Description", x1 + 21f, colHeaderY + 13f, paint)
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("HSN", x1 + 168f, colHeaderY + 13f, paint)
        canvas.drawText("Batch", x1 + 208f, colHeaderY + 13f, paint)
        canvas.drawText("Exp", x1 + 248f, colHeaderY + 13f, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText("Qty", midX + 12f, colHeaderY + 13f, paint)
        canvas.drawText("MRP", midX + 50f, colHeaderY + 13f, paint)
        canvas.drawText("Rate", midX + 88f, colHeaderY + 13f, paint)
        
        // Discount headers
        canvas.drawText("Disc%", midX + 120f, colHeaderY + 13f, paint)
        canvas.drawText("Disc₹", midX + 158f, colHeaderY + 13f, paint)
        
        canvas.drawText("GST%", midX + 184f, colHeaderY + 13f, paint)
        canvas.drawText("Amount (₹)", x2 - 3f, colHeaderY + 13f, paint)

        y = colHeaderY + 20f
        val rowHeight = 18f
        val rowsToMinDraw = 8
        val activeItemsCount = items.size
        val actualRowsDraw = Math.max(activeItemsCount, rowsToMinDraw)

        var totalGrossTotal = 0.0
        var totalDiscountTotal = 0.0
        var totalQty = 0

        items.forEachIndexed { index, item ->
            val rowTop = y
            val rowBottom = y + rowHeight
            val textPosY = rowTop + 12f

            // The gross amount excludes free quantity. For example 3 x 40.00 = 120.00, and a 10%
            // discount gives 12.00. These totals feed the summary and the savings banner, not the
            // Amount column.
            val lineAmount = item.quantity * item.salesRate
            val xDisc = lineAmount * (item.discountPercent / 100.0)
            totalGrossTotal += lineAmount
            totalDiscountTotal += xDisc
            totalQty += item.quantity

            // The shading is painted before the row text and before the separator, so both stay
            // visible on top of it.
            if (index % 2 == 1) {
                paint.style = Paint.Style.FILL
                paint.color = Color.rgb(248, 250, 252)
                canvas.drawRect(x1, rowTop, x2, rowBottom, paint)
            }

            // y is advanced before the separator is drawn, so each separator lands on the row's
            // bottom edge.
            y += rowHeight

            paint.style = Paint.Style.FILL
            paint.color = brandColor
            paint.textSize = 7.5f
            paint.isFakeBoldText = false

            paint.textAlign = Paint.Align.CENTER
            canvas.drawText((index + 1).toString(), x1 + 9f, textPosY, paint)
            paint.textAlign = Paint.Align.LEFT

            // Names over 23 characters are cut to 21 plus "..", so the cell never holds more than
            // 23 characters.
            val displayItemName = if (item.productName.length > 23) {
                item.productName.take(21) + ".."
            } else {
                item.productName
            }
            canvas.drawText(displayItemName, x1 + 21f, textPosY, paint)

            paint.textAlign = Paint.Align.CENTER
            canvas.drawText(item.hsnCode?.takeIf { it.isNotBlank() } ?: "-", x1 + 168f, textPosY, paint)
            canvas.drawText(item.batchNumber?.takeIf { it.isNotBlank() } ?: "-", x1 + 208f, textPosY, paint)
            canvas.drawText(item.expiryDate?.takeIf { it.isNotBlank() } ?: "-", x1 + 248f, textPosY, paint)

            paint.textAlign = Paint.Align.RIGHT
            
            // Format Qty with Free quantity
            val qtyStr = if (item.freeQuantity > 0) {
                "${item.quantity}+${item.freeQuantity}"
            } else {
                "${item.quantity}"
            }
            canvas.drawText(qtyStr, midX + 12f, textPosY, paint)
            
            // An MRP of zero or less is shown as "-".
            val mrpStr = if (item.mrp > 0.0) String.format(Locale.US, "%.2f", item.mrp) else "-"
            canvas.drawText(mrpStr, midX + 50f, textPosY, paint)
            
            canvas.drawText(String.format(Locale.US, "%.2f", item.salesRate), midX + 88f, textPosY, paint)

            // Disc% and Disc₹ columns
            if (item.discountPercent > 0.0) {
                paint.color = Color.rgb(5, 150, 105) // Emerald green
                paint.isFakeBoldText = true
                canvas.drawText(String.format(Locale.US, "%.1f%%", item.discountPercent), midX + 120f, textPosY, paint)
                
                canvas.drawText(String.format(Locale.US, "%.2f", xDisc), midX + 158f, textPosY, paint)
            } else {
                paint.color = textSec
                paint.isFakeBoldText = false
                canvas.drawText("-", midX + 120f, textPosY, paint)
                canvas.drawText("-", midX + 158f, textPosY, paint)
            }

            paint.color = brandColor
            paint.isFakeBoldText = false
            // The slab is shown rounded here (2.5 becomes "3%", since ties round up). The tax
            // breakdown keeps the exact rate.
            canvas.drawText(item.gstPercent.roundToInt().toString() + "%", midX + 184f, textPosY, paint)
            
            paint.isFakeBoldText = true
            // The Amount column prints the stored net amount, not quantity x rate minus the
            // discount computed above.
            canvas.drawText(String.format(Locale.US, "%.2f", item.netAmount), x2 - 3f, textPosY, paint)

            paint.style = Paint.Style.STROKE
            paint.color = lightBorder
            paint.strokeWidth = 0.5f
            canvas.drawLine(x1, y, x2, y, paint)
        }

        // Pads with blank rows so the table is always at least 8 rows tall. An empty list gives 8
        // blank rows, and 8 or more items add none.
        for (i in activeItemsCount until rowsToMinDraw) {
            paint.style = Paint.Style.STROKE
            paint.color = lightBorder
            paint.strokeWidth = 0.5f
            y += rowHeight
            canvas.drawLine(x1, y, x2, y, paint)
        }

        val tableTopY = colHeaderY
        val tableBottomY = y

        paint.style = Paint.Style.STROKE
        paint.color = darkSlate
        paint.strokeWidth = 1f
        // The outer border is drawn after the row fills so they cannot cover it.
        canvas.drawRect(x1, tableTopY, x2, tableBottomY, paint)

        // Vertical column separators
        val verticalDividersX = listOf(
            x1 + 18f, // # column limit
            x1 + 150f, // Desc limit
            x1 + 186f, // HSN limit
            x1 + 230f, // Batch limit
            x1 + 266f, // Exp limit
            midX + 15f,  // Qty limit
            midX + 53f,  // MRP limit
            midX + 91f,  // Rate limit
            midX + 123f, // Disc% limit
            midX + 161f, // Disc₹ limit
            midX + 187f  // GST% limit
        )
        // For example, Qty is right-aligned at midX + 12 and its divider is at midX + 15.
        paint.color = lightBorder
        paint.strokeWidth = 0.5f
        verticalDividersX.forEach { vx ->
            canvas.drawLine(vx, tableTopY, vx, tableBottomY, paint)
        }

        y += 6f
        val bottomTablesY = y

        // 4. Summary Block
        val summaryHeight = 145f
        // The summary has a fixed height of 145, whatever the number of tax slabs or summary rows.
        val summaryBottomY = bottomTablesY + summaryHeight
        val summaryMidX = 320f

        paint.style = Paint.Style.STROKE
        paint.color = lightBorder
        paint.strokeWidth = 1f
        canvas.drawRect(x1, bottomTablesY, x2, summaryBottomY, paint)
        canvas.drawLine(summaryMidX, bottomTablesY, summaryMidX, summaryBottomY, paint)

        // LEFT: Quantity Summary
        var qY = bottomTablesY + 14f
        paint.style = Paint.Style.FILL
        paint.color = brandColor
        paint.textSize = 8f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT

        val totalFreeQty = items.sumOf { it.freeQuantity }
        val qtyDisplay = if (totalFreeQty > 0) "$totalQty (+$totalFreeQty Free)" else totalQty.toString()
        // TOTAL ITEMS counts item lines. Quantity is counted separately and includes free units
        // only in brackets.
        canvas.drawText("TOTAL ITEMS: $activeItemsCount   |   TOTAL QUANTITY: $qtyDisplay", x1 + 8f, qY, paint)

        qY += 16f
        paint.textSize = 7.5f
        paint.color = accentColor
        paint.isFakeBoldText = true
        canvas.drawText("GST TAX BREAKDOWN", x1 + 8f, qY, paint)

        qY += 12f
        // Decides whether each slab shows one IGST column or an equal CGST/SGST split.
        val isIgst = isInterStateSale(company, customer)
        // One breakdown row per distinct GST rate, printed in ascending order below.
        val taxGroups = items.groupBy { it.gstPercent }
        // Keeps at least one row of height so the box still has a body when there are no items.
        val totalTaxLines = taxGroups.size.coerceAtLeast(1)
        
        val headerBgHeight = 12f
        paint.style = Paint.Style.FILL
        paint.color = headerBg
        canvas.drawRect(x1 + 8f, qY - 9f, summaryMidX - 8f, qY + headerBgHeight - 9f, paint)
        
        paint.color = lightBorder
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 0.5f
        // The box height is a 12-point header plus 10 points per slab. For example, 3 slabs end at
        // qY + 42.
        val taxTableBottom = qY + headerBgHeight + (10f * totalTaxLines)
        canvas.drawRect(x1 + 8f, qY - 9f, summaryMidX - 8f, taxTableBottom, paint)

        paint.style = Paint.Style.FILL
        paint.color = brandColor
        paint.textSize = 7f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("Slab", x1 + 12f, qY - 1f, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText("Taxable (₹)", x1 + 78f, qY - 1f, paint)
        
        if (isIgst) {
            canvas.drawText("IGST (₹)", x1 + 153f, qY - 1f, paint)
        } else {
            canvas.drawText("CGST (₹)", x1 + 128f, qY - 1f, paint)
            canvas.drawText("SGST (₹)", x1 + 178f, qY - 1f, paint)
        }
        canvas.drawText("Tax (₹)", x1 + 280f, qY - 1f, paint)
        qY += 12f

        taxGroups.entries.sortedBy { it.key }.forEach { (rate, sliceItems) ->
            var sliceTotal = 0.0
            sliceItems.forEach { sliceTotal += it.netAmount }
            // Net amounts are treated as tax-inclusive and split back. For example, 1180.00 at 18%
            // gives 1000.00 taxable and 180.00 tax, shown as 90.00 + 90.00 when intra-state. At 0%
            // the whole amount is taxable.
            val taxableVal = if (rate > 0.0) sliceTotal / (1.0 + (rate / 100.0)) else sliceTotal
            val taxVal = sliceTotal - taxableVal
            val halfTax = taxVal / 2.0

            // Whole rates print without decimals (12.0 gives "12%"), while others keep them (2.5
            // gives "2.5%").
            val rateStr = if (rate % 1.0 == 0.0) "${rate.toInt()}%" else "$rate%"
            paint.isFakeBoldText = false
            paint.color = brandColor
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText(rateStr, x1 + 12f, qY, paint)

            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(String.format(Locale.US, "%.2f", taxableVal), x1 + 78f, qY, paint)
            if (isIgst) {
                canvas.drawText(String.format(Locale.US, "%.2f", taxVal), x1 + 153f, qY, paint)
            } else {
                canvas.drawText(String.format(Locale.US, "%.2f", halfTax), x1 + 128f, qY, paint)
                canvas.drawText(String.format(Locale.US, "%.2f", halfTax), x1 + 178f, qY, paint)
            }
            canvas.drawText(String.format(Locale.US, "%.2f", taxVal), x1 + 280f, qY, paint)
            qY += 10f
        }

        // Amount in words goes 12 points below the tax table, but never higher than 106 points
        // below the summary top.
        var valNY = Math.max(taxTableBottom + 12f, bottomTablesY + 106f)

        // Print amount in words
        paint.style = Paint.Style.FILL
        paint.color = textSec
        paint.textSize = 7f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("AMOUNT IN WORDS:", x1 + 8f, valNY, paint)

        val amtInWords = NumberToWordsConverter.convert(invoice.netAmount)
        paint.color = brandColor
        paint.textSize = 7.5f
        paint.isFakeBoldText = true
        // Words longer than 58 characters are cut to 55 plus "...".
        val splitWord = if (amtInWords.length > 58) amtInWords.take(55) + "..." else amtInWords
        canvas.drawText(splitWord, x1 + 8f, valNY + 11f, paint)

        // Discount Saving Banner
        if (totalDiscountTotal > 0.0 || (invoiceEntity?.billDiscount ?: 0.0) > 0.0) {
            val bd = invoiceEntity?.billDiscount ?: 0.0
            val totalSavings = totalDiscountTotal + bd
            paint.color = Color.rgb(5, 150, 105) // green
            paint.textSize = 7.5f
            paint.isFakeBoldText = true
            canvas.drawText("★ YOU SAVED ₹${String.format(Locale.US, "%.2f", totalSavings)} ON THIS PURCHASE! ★", x1 + 8f, valNY + 26f, paint)
        }

        // RIGHT: Financial Summary
        var ty = bottomTablesY + 14f
        val labelX = summaryMidX + 10f
        val labelEndX = x2 - 10f

        val bill = invoice
        val inv = invoiceEntity
        val billDiscount = inv?.billDiscount ?: 0.0
        val totalDisc = totalDiscountTotal + billDiscount
        val taxAmt = inv?.taxAmount ?: 0.0
        val roundOff = inv?.roundOff ?: 0.0
        val subTotal = inv?.subTotal.takeIf { it != null && it > 0 } ?: totalGrossTotal
        
        // Each call prints one label/value pair at ty and moves ty down 13 points. Optional rows
        // therefore close up when they are skipped.
        fun drawFinancialRow(
            label: String,
            value: String,
            isBold: Boolean = false,
            color: Int = brandColor,
            customSize: Float = 8f
        ) {
            paint.textSize = customSize
            paint.isFakeBoldText = isBold
            paint.color = color
            paint.textAlign = Paint.Align.LEFT
            canvas.drawText(label, labelX, ty, paint)
            paint.textAlign = Paint.Align.RIGHT
            canvas.drawText(value, labelEndX, ty, paint)
            ty += 13f
        }

        // The gross row is always shown and is the pre-discount sum of quantity x rate.
        drawFinancialRow("Gross / Sub Total:", "₹${String.format(Locale.US, "%.2f", totalGrossTotal)}")
        if (totalDiscountTotal > 0.0) {
            drawFinancialRow("Item Discount (-):", "₹${String.format(Locale.US, "%.2f", totalDiscountTotal)}", isBold = true, color = Color.rgb(5, 150, 105))
        }
        if (billDiscount > 0.0) {
            drawFinancialRow("Bill Discount (-):", "₹${String.format(Locale.US, "%.2f", billDiscount)}", isBold = true, color = Color.rgb(5, 150, 105))
        }
        // The total row appears only when there is a bill discount. Without one it would just
        // repeat the item discount.
        if (totalDisc > 0.0 && billDiscount > 0.0) {
            drawFinancialRow("Total Discount (-):", "₹${String.format(Locale.US, "%.2f", totalDisc)}", isBold = true, color = Color.rgb(5, 150, 105))
        }
        if (taxAmt > 0.0) {
            drawFinancialRow("Total GST Tax (+):", "₹${String.format(Locale.US, "%.2f", taxAmt)}")
        }
        // Only positive values get an explicit "+". A negative value carries its own minus after
        // the rupee sign, as in "₹-0.40".
        if (roundOff != 0.0) {
            val roundStr = if (roundOff > 0) "+" else ""
            drawFinancialRow("Round Off:", "$roundStr₹${String.format(Locale.US, "%.2f", roundOff)}")
        }

        // High contrast Grand Total block
        val gndTotalTop = summaryBottomY - 26f
        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(238, 242, 255) // very light Indigo background
        canvas.drawRect(summaryMidX, gndTotalTop, x2, summaryBottomY, paint)
        
        paint.style = Paint.Style.STROKE
        paint.color = accentColor
        paint.strokeWidth = 1f
        canvas.drawLine(summaryMidX, gndTotalTop, x2, gndTotalTop, paint)

        paint.style = Paint.Style.FILL
        paint.textSize = 9.5f
        paint.isFakeBoldText = true
        paint.color = accentColor
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("NET PAYABLE:", labelX, gndTotalTop + 17f, paint)

        paint.textSize = 12f
        paint.color = accentColor
        paint.textAlign = Paint.Align.RIGHT
        // Net payable is printed from the invoice itself, not recomputed from the rows above.
        canvas.drawText("₹${String.format(Locale.US, "%.2f", bill.netAmount)}", labelEndX, gndTotalTop + 17f, paint)

        y = summaryBottomY + 8f

        // 5. LOWER BLOCK (Terms & Signatures)
        val blockTop = y
        val blockHeight = 62f
        val blockBottom = blockTop + blockHeight

        paint.style = Paint.Style.STROKE
        paint.color = lightBorder
        paint.strokeWidth = 0.5f
        canvas.drawRect(x1, blockTop, x2, blockBottom, paint)

        // Terms & Conditions rendering
        paint.style = Paint.Style.FILL
        paint.color = textSec
        paint.textSize = 6.5f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("TERMS & CONDITIONS:", x1 + 8f, blockTop + 12f, paint)

        paint.isFakeBoldText = false
        paint.textSize = 6.0f
        canvas.drawText("1. Goods once sold will not be taken back or exchanged without original invoice.", x1 + 8f, blockTop + 22f, paint)
        canvas.drawText("2. Check expiry and batch numbers before leaving the counter.", x1 + 8f, blockTop + 31f, paint)
        canvas.drawText("3. All disputes are subject to local jurisdiction only.", x1 + 8f, blockTop + 40f, paint)

        // Customer signature box
        paint.color = brandColor
        paint.textSize = 7f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER
        // The signature lines sit 38 points into the lower block, to the right of the terms text.
        val sigY = blockTop + 38f
        canvas.drawLine(x1 + 297f, sigY, x1 + 387f, sigY, paint)
        canvas.drawText("Customer's Signature", x1 + 342f, sigY + 10f, paint)

        // Authorized store Signatory
        canvas.drawLine(x1 + 412f, sigY, x1 + 522f, sigY, paint)
        canvas.drawText("Authorized Signatory", x1 + 467f, sigY + 10f, paint)
        paint.textSize = 6f
        paint.isFakeBoldText = false
        paint.color = textSec
        canvas.drawText("For $shopName", x1 + 467f, sigY + 18f, paint)

        paint.textAlign = Paint.Align.CENTER
        paint.color = textSec
        paint.textSize = 7.5f
        paint.isFakeBoldText = true
        // The footer is fixed near the page bottom (824 of 842) and does not follow y.
        canvas.drawText("*** THANK YOU! VISIT AGAIN ***", 297.5f, 824f, paint)

        // The page must be finished before writeTo, and no drawing can happen on it afterwards.
        pdfDocument.finishPage(page)

        // Files go under the app cache in "invoices", which is created on first use.
        val pdfDirectory = File(context.cacheDir, "invoices")
        if (!pdfDirectory.exists()) {
            pdfDirectory.mkdirs()
        }

        // The name depends only on the invoice number, so regenerating the same invoice overwrites
        // the earlier file.
        val pdfFile = File(pdfDirectory, "Invoice_${invoice.invoiceNumber}.pdf")
        // The document is closed on both paths. Any write failure returns null instead of
        // throwing.
        return try {
            FileOutputStream(pdfFile).use { fos ->
                pdfDocument.writeTo(fos)
            }
            pdfDocument.close()
            pdfFile
        } catch (e: Exception) {
            e.printStackTrace()
            pdfDocument.close()
            null
        }
    }
}
