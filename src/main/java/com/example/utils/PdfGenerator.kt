/*
 * Draws sales invoices, distributor purchase orders and Schedule H1 register reports as PDF files
 * with Android's PdfDocument, each in an A4 or an A5 layout. The three public methods only choose
 * a layout by paper size and pass their arguments on. Each private layout method builds its own
 * document and one Paint, places every element at fixed point coordinates, and splits table rows
 * across pages by its own row count or height limit. One Paint is shared by all drawing on a
 * document, so style, colour, size, boldness and alignment carry over from one draw to the next,
 * which is why the code keeps resetting them. Each method finishes its last page before writeTo,
 * closes the document whether writing succeeds or fails, and returns the file in an app-cache
 * subfolder or null.
 */
package com.example.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import com.example.database.CompanyEntity
import com.example.database.CustomerEntity
import com.example.database.DistributorOrderEntity
import com.example.database.H1RegisterEntity
import com.example.database.OrderItemDetail
import com.example.database.SalesInvoiceEntity
import com.example.database.SalesInvoiceWithCustomer
import com.example.database.SalesItemWithProduct
import com.example.database.SupplierEntity
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Holds no state of its own: every method builds its own PdfDocument, Paint and page cursor, so
 * calls do not affect one another and may come in any order.
 */
object PdfGenerator {

    /**
     * Entry point for sales invoices, with A5 as the default. Only PdfPaperSize.A5 selects the A5
     * layout; any other value falls through to A4. The invoice, items and optional company,
     * customer and entity are passed on unchanged, and the layouts print fallback text wherever
     * these are null or blank.
     */
    fun generateInvoicePdf(
        context: Context, 
        invoiceWithCustomer: SalesInvoiceWithCustomer, 
        items: List<SalesItemWithProduct>,
        company: CompanyEntity? = null,
        customer: CustomerEntity? = null,
        currentInvoice: com.example.database.SalesInvoiceEntity? = null,
        paperSize: PdfPaperSize = PdfPaperSize.A5
    ): File? {
        return if (paperSize == PdfPaperSize.A5) {
            generateInvoicePdfA5(context, invoiceWithCustomer, items, company, customer, currentInvoice)
        } else {
            generateInvoicePdfA4(context, invoiceWithCustomer, items, company, customer, currentInvoice)
        }
    }

    // Compares the first two characters (state code) of the seller's and buyer's GSTINs.
    private fun isInterStateSale(company: CompanyEntity?, customer: CustomerEntity?): Boolean {
        // Blank and missing GSTINs both become empty strings after trimming, so the checks below
        // need no null handling.
        val sellerGstin = company?.gstin?.trim() ?: ""
        val buyerGstin = customer?.gstin?.trim() ?: ""
        // If either GSTIN has fewer than two characters the sale counts as intra-state, so both
        // invoice layouts then print CGST and SGST columns rather than IGST.
        if (sellerGstin.length < 2 || buyerGstin.length < 2) return false
        val sellerState = sellerGstin.take(2)
        val buyerState = buyerGstin.take(2)
        // Only the first two characters are compared. GSTINs starting "27" and "27" give false,
        // and "27" and "29" give true; the rest of each number never affects the result.
        return sellerState != buyerState
    }

    /**
     * Draws the invoice on A4 pages and writes it to the app cache. Returns the written file, or
     * null if writing fails. Item rows that would leave no room for the summary continue on a new
     * page, which the summary and signatures then close.
     */
    private fun generateInvoicePdfA4(
        context: Context,
        invoice: SalesInvoiceWithCustomer,
        items: List<SalesItemWithProduct>,
        company: CompanyEntity?,
        customer: CustomerEntity?,
        invoiceEntity: SalesInvoiceEntity?
    ): File? {
        // One document collects every page of this invoice. It is written once at the end and
        // closed on both return paths.
        val pdfDocument = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create() // A4 Size: 595x842 points
        // page and canvas are vars because the item loop swaps both for a fresh page when rows
        // overflow. Everything drawn after the loop therefore lands on the last page.
        var page = pdfDocument.startPage(pageInfo)
        var canvas: Canvas = page.canvas
        // This single Paint serves every element on every page. Style, colour, size, boldness and
        // alignment persist between draws, so each block sets what it needs before drawing.
        val paint = Paint().apply {
            isAntiAlias = true
        }

        // Left and right edges of all content sit 28 points in from each side of the 595-point
        // page (595 − 28 = 567). y is the running vertical cursor, and drawText treats its y
        // argument as the text baseline.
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
            
        // Builds "address, state - pin" from whichever parts are present. Address A, state S and
        // pin P give "A, S - P". With neither state nor pin, the inner join yields an empty
        // string, which the blank filter drops.
        val addressStr = listOf(
            company?.address?.takeIf { it.isNotBlank() },
            listOf(company?.state?.takeIf { it.isNotBlank() }, company?.pinCode?.takeIf { it.isNotBlank() })
                .filterNotNull()
                .joinToString(" - ")
        )
        .filterNotNull()
        .filter { it.isNotBlank() }
        .joinToString(", ")
        
        // Mobile and email each appear only when non-blank. With both present the line reads "Mob:
        // … | Email: …"; with neither it is empty and is skipped when drawing.
        val contactStr = listOfNotNull(
            company?.mobile?.takeIf { it.isNotBlank() }?.let { "Mob: $it" },
            company?.email?.takeIf { it.isNotBlank() }?.let { "Email: $it" }
        ).joinToString(" | ")

        paint.color = accentColor
        paint.textSize = 17f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        // The name is upper-cased with the device locale and drawn 14 points below the cursor. The
        // cursor then moves to that baseline, from 32 to 46.
        canvas.drawText(shopName.uppercase(Locale.getDefault()), x1, y + 14f, paint)
        y += 14f

        paint.color = brandColor
        paint.textSize = 8.5f
        paint.isFakeBoldText = false
        // The cursor advances even when a line is skipped, so the lines keep fixed heights:
        // address at 60, contact at 72, and the GSTIN line at 86.
        if (addressStr.isNotBlank()) {
            canvas.drawText(addressStr, x1, y + 14f, paint)
        }
        y += 14f
        if (contactStr.isNotBlank()) {
            canvas.drawText(contactStr, x1, y + 12f, paint)
        }
        y += 12f

        // The GSTIN part always appears, falling back to the unregistered label. The licence part
        // is dropped when blank, leaving only the GSTIN on the line.
        val gstinStr = company?.gstin?.takeIf { it.isNotBlank() }?.let { "GSTIN: $it" } ?: "GSTIN: Unregistered"
        val dlStr = company?.drugLicenseNumber?.takeIf { it.isNotBlank() }?.let { "D.L. No: $it" }
        val taxLicenseLine = listOfNotNull(gstinStr, dlStr).joinToString("   |   ")
        paint.isFakeBoldText = true
        paint.color = brandColor
        paint.textSize = 8.5f
        canvas.drawText(taxLicenseLine, x1, y + 14f, paint)

        // Tax Invoice Highlight
        val invoiceBoxWidth = 137f
        // The title box is pinned to the top-right corner (x 430 to 567, y 32 to 66) and ignores
        // the y cursor. It therefore sits beside the business name whatever the header block
        // holds.
        val invoiceBoxX = x2 - invoiceBoxWidth
        val invoiceBoxY = 32f
        val invoiceBoxHeight = 34f
        
        // The same rounded rectangle is filled first and stroked second, giving a tinted box with
        // an accent outline. The style must be switched back to FILL before the text is drawn.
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

        // The cursor is reset to a fixed 96 rather than carried on from the header. The header's
        // last baseline is 86, which leaves 10 points of gap.
        y = 96f

        // 2. Borders Frame
        val frameHeight = 70f
        // The buyer and invoice frame spans 96 to 166 and is split at x 305. Both halves get a
        // 16-point tinted caption strip along the top.
        val boxTop = 96f
        val boxBot = boxTop + frameHeight
        val midX = 305f

        paint.color = lightBorder
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1f
        canvas.drawRect(x1, boxTop, x2, boxBot, paint)
        canvas.drawLine(midX, boxTop, midX, boxBot, paint)

        // Sub headers inside boxes
        paint.style = Paint.Style.FILL
        paint.color = headerBg
        // The caption strips are filled before the divider line under them is stroked, so the line
        // stays visible on top.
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

        // Buyer lines sit at baselines 125, 137, 148 and 158, all above the frame's bottom edge at
        // 166.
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
        // The payment mode comes from the invoice entity only; without an entity the label reads
        // CASH.
        val methodStr = invoiceEntity?.salesType ?: "CASH"
        // Place of supply shows the seller's own state from the company record, or the word
        // "State" when that is blank or missing.
        val placeStr = company?.state?.takeIf { it.isNotBlank() } ?: "State"

        // Reset to the same start as the buyer column so the two columns line up row for row at
        // 125, 137, 148 and 158.
        textY = boxTop + 29f
        paint.textSize = 8f
        paint.isFakeBoldText = false
        paint.color = brandColor
        canvas.drawText("Invoice No :", midX + 8f, textY, paint)
        paint.isFakeBoldText = true
        // Values in this column start at x 373 (midX + 68), which leaves room for the widest label
        // to the left.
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
        // The header strip is filled, then outlined in the darker border colour before its labels
        // are drawn.
        canvas.drawRect(x1, colHeaderY, x2, colHeaderY + 20f, paint)
        
        paint.style = Paint.Style.STROKE
        paint.color = darkSlate
        paint.strokeWidth = 1f
        canvas.drawRect(x1, colHeaderY, x2, colHeaderY + 20f, paint)

        paint.style = Paint.Style.FILL
        paint.color = brandColor
        paint.textSize = 7.5f
        paint.isFakeBoldText = true
        
        // Each header label uses the same x and alignment as its column's values below. #, HSN,
        // Batch and Exp are centred, the description is left-aligned, and the numeric columns are
        // right-aligned just left of their separator, for example Qty at 317 against the divider
        // at 320.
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

        // Rows begin under the 20-point header at 192 and are 18 points tall. rowsToMinDraw is the
        // smallest table height, in rows, used when there are few items.
        y = colHeaderY + 20f
        val rowHeight = 18f
        val rowsToMinDraw = 8
        val activeItemsCount = items.size
        val actualRowsDraw = Math.max(activeItemsCount, rowsToMinDraw)

        // Gross, discount and quantity totals accumulate across every page. They feed the summary,
        // which only the last page carries.
        var totalGrossTotal = 0.0
        var totalDiscountTotal = 0.0
        var totalQty = 0

        items.forEachIndexed { index, item ->
            // Past 591 the summary, terms and signatures (221 points) would run off the page, so
            // the rows go on from the table's top on a new page, this one's rows framed.
            if (y + rowHeight > 591f) {
                // Frames the rows on the page being closed; paint still holds the thin light
                // stroke set after the previous row. With the 591 limit, page one fits 22 rows
                // (192 + 22 × 18 = 588) and each later page fits 23, because rows there restart at
                // 172.
                canvas.drawRect(x1, colHeaderY, x2, y, paint)
                pdfDocument.finishPage(page)
                // Page numbers count the pages already finished, so the second page is numbered 2,
                // the third 3, and so on.
                page = pdfDocument.startPage(PdfDocument.PageInfo.Builder(595, 842, pdfDocument.pages.size + 1).create())
                canvas = page.canvas
                // The new page gets no header, caption or column titles. Its rows are drawn from
                // the height where page one's column header sat.
                y = colHeaderY
            }
            val rowTop = y
            val rowBottom = y + rowHeight
            val textPosY = rowTop + 12f

            // The line value is paid quantity times sales rate; free quantity is not charged. For
            // 10 × 12.50 = 125.00 at a 10% discount, xDisc is 12.50. Both values feed the running
            // totals, while the amount column shows item.netAmount.
            val lineAmount = item.quantity * item.salesRate
            val xDisc = lineAmount * (item.discountPercent / 100.0)
            totalGrossTotal += lineAmount
            totalDiscountTotal += xDisc
            totalQty += item.quantity

            // Every second row (odd index) gets a pale background. It is painted before the text
            // so the text lands on top.
            if (index % 2 == 1) {
                paint.style = Paint.Style.FILL
                paint.color = Color.rgb(248, 250, 252)
                canvas.drawRect(x1, rowTop, x2, rowBottom, paint)
            }

            // The cursor moves to the row bottom before the cells are drawn. The separator under
            // the row therefore uses y directly, while the text uses rowTop + 12.
            y += rowHeight

            paint.style = Paint.Style.FILL
            paint.color = brandColor
            paint.textSize = 7.5f
            paint.isFakeBoldText = false

            paint.textAlign = Paint.Align.CENTER
            canvas.drawText((index + 1).toString(), x1 + 9f, textPosY, paint)
            paint.textAlign = Paint.Align.LEFT

            // Names longer than 23 characters keep their first 21 and gain "..". Every printed
            // name is thus at most 23 characters and stays left of the description divider.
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
            
            // An MRP of zero or less prints as a dash. The money columns here use Locale.US, so
            // the decimal separator is a dot on every device.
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

            // Colour and boldness are reset here because the discount branch may have left them
            // green and bold.
            paint.color = brandColor
            paint.isFakeBoldText = false
            // The slab is rounded to a whole percent for this column. The tax breakdown below
            // prints fractional slabs such as 2.5% in full.
            canvas.drawText(item.gstPercent.roundToInt().toString() + "%", midX + 184f, textPosY, paint)
            
            paint.isFakeBoldText = true
            // The amount column shows the stored net amount of the line, not a figure derived from
            // the rate, quantity or discount computed above.
            canvas.drawText(String.format(Locale.US, "%.2f", item.netAmount), x2 - 3f, textPosY, paint)

            paint.style = Paint.Style.STROKE
            paint.color = lightBorder
            paint.strokeWidth = 0.5f
            canvas.drawLine(x1, y, x2, y, paint)
        }

        // With fewer than eight items, ruled empty rows pad the table to eight. Three items add
        // five lines, and the table bottom lands at 192 + 8 × 18 = 336; eight or more items add
        // nothing.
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
        // The outer frame and the separators below run from colHeaderY to the last row, and only
        // on the final page; earlier pages were framed at the break.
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
        paint.color = lightBorder
        paint.strokeWidth = 0.5f
        verticalDividersX.forEach { vx ->
            canvas.drawLine(vx, tableTopY, vx, tableBottomY, paint)
        }

        // The summary starts 6 points under the table. This 6 plus the summary (145), the gap (8)
        // and the lower block (62) make the 221 points the page-break limit reserves, so a table
        // ending at 591 puts the lower block's bottom at 812.
        y += 6f
        val bottomTablesY = y

        // 4. Summary Block
        val summaryHeight = 145f
        val summaryBottomY = bottomTablesY + summaryHeight
        // The summary box is split at x 320. The left half holds quantities, the tax breakdown,
        // the words and the savings banner; the right half holds the money rows and net payable.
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

        // Free units are summed separately, so 24 paid and 3 free read "24 (+3 Free)". TOTAL ITEMS
        // counts lines, not units.
        val totalFreeQty = items.sumOf { it.freeQuantity }
        val qtyDisplay = if (totalFreeQty > 0) "$totalQty (+$totalFreeQty Free)" else totalQty.toString()
        canvas.drawText("TOTAL ITEMS: $activeItemsCount   |   TOTAL QUANTITY: $qtyDisplay", x1 + 8f, qY, paint)

        qY += 16f
        paint.textSize = 7.5f
        paint.color = accentColor
        paint.isFakeBoldText = true
        canvas.drawText("GST TAX BREAKDOWN", x1 + 8f, qY, paint)

        qY += 12f
        // The same GSTIN comparison decides the columns here: IGST alone for inter-state sales,
        // CGST and SGST halves otherwise.
        val isIgst = isInterStateSale(company, customer)
        // Lines are grouped by their exact GST percent. The group count sizes the breakdown box,
        // which keeps at least one row of height even when there are no items.
        val taxGroups = items.groupBy { it.gstPercent }
        val totalTaxLines = taxGroups.size.coerceAtLeast(1)
        
        val headerBgHeight = 12f
        paint.style = Paint.Style.FILL
        paint.color = headerBg
        // The caption strip spans 12 points starting 9 above qY, so the column titles drawn at qY
        // − 1 sit inside it.
        canvas.drawRect(x1 + 8f, qY - 9f, summaryMidX - 8f, qY + headerBgHeight - 9f, paint)
        
        paint.color = lightBorder
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 0.5f
        // The box bottom is the header row plus 10 points per slab; two slabs give qY + 12 + 20.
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

        // Slabs are printed in ascending rate order, one row every 10 points.
        taxGroups.entries.sortedBy { it.key }.forEach { (rate, sliceItems) ->
            var sliceTotal = 0.0
            sliceItems.forEach { sliceTotal += it.netAmount }
            // Net amounts are treated as tax-inclusive, and the tax is backed out. A 12% slab
            // totalling 112.00 gives 100.00 taxable and 12.00 tax, printed as 6.00 CGST and 6.00
            // SGST, or as 12.00 IGST; a 0% slab is all taxable.
            val taxableVal = if (rate > 0.0) sliceTotal / (1.0 + (rate / 100.0)) else sliceTotal
            val taxVal = sliceTotal - taxableVal
            val halfTax = taxVal / 2.0

            // Whole rates drop the decimals ("12%"), while other rates keep them ("2.5%").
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

        // The words start at the lower of two heights: 12 points under the breakdown, or 106
        // points into the summary. The breakdown bottom is top + 54 + 10 per slab, so up to four
        // slabs keep the fixed top + 106, and five slabs push it to top + 116.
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
        // Amount text longer than 58 characters is cut to its first 55 plus "..." so it stays
        // inside the left half.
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
        // Right-half rows put labels at x 330 and right-align values at 557, ten points inside
        // both edges of that half.
        val labelX = summaryMidX + 10f
        val labelEndX = x2 - 10f

        val bill = invoice
        val inv = invoiceEntity
        val billDiscount = inv?.billDiscount ?: 0.0
        // The bill discount is 0 when there is no invoice entity. The total adds it to the item
        // discounts summed in the loop.
        val totalDisc = totalDiscountTotal + billDiscount
        val taxAmt = inv?.taxAmount ?: 0.0
        val roundOff = inv?.roundOff ?: 0.0
        val subTotal = inv?.subTotal.takeIf { it != null && it > 0 } ?: totalGrossTotal
        
        // Local helper that draws one label and value pair on the current canvas, then steps ty
        // down 13 points. Rows that are skipped therefore leave no gap.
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

        // Gross is the summed quantity × rate of every line from the loop, across all pages.
        drawFinancialRow("Gross / Sub Total:", "₹${String.format(Locale.US, "%.2f", totalGrossTotal)}")
        if (totalDiscountTotal > 0.0) {
            drawFinancialRow("Item Discount (-):", "₹${String.format(Locale.US, "%.2f", totalDiscountTotal)}", isBold = true, color = Color.rgb(5, 150, 105))
        }
        if (billDiscount > 0.0) {
            drawFinancialRow("Bill Discount (-):", "₹${String.format(Locale.US, "%.2f", billDiscount)}", isBold = true, color = Color.rgb(5, 150, 105))
        }
        // A combined discount row is added only when a bill discount exists; without one it would
        // repeat the item discount row.
        if (totalDisc > 0.0 && billDiscount > 0.0) {
            drawFinancialRow("Total Discount (-):", "₹${String.format(Locale.US, "%.2f", totalDisc)}", isBold = true, color = Color.rgb(5, 150, 105))
        }
        // Tax and round-off come from the invoice entity. With no entity both are zero, and their
        // rows are not drawn.
        if (taxAmt > 0.0) {
            drawFinancialRow("Total GST Tax (+):", "₹${String.format(Locale.US, "%.2f", taxAmt)}")
        }
        if (roundOff != 0.0) {
            // A positive round-off gets a leading "+". A negative value carries its own minus from
            // formatting, which lands after the rupee sign.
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
        // The accent rule marks the top edge of the payable band.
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
        // The payable figure is the invoice's stored net amount, not a sum of the rows or of the
        // summary lines.
        canvas.drawText("₹${String.format(Locale.US, "%.2f", bill.netAmount)}", labelEndX, gndTotalTop + 17f, paint)

        // The lower block starts 8 points under the summary.
        y = summaryBottomY + 8f

        // 5. LOWER BLOCK (Terms & Signatures)
        val blockTop = y
        val blockHeight = 62f
        val blockBottom = blockTop + blockHeight

        paint.style = Paint.Style.STROKE
        paint.color = lightBorder
        paint.strokeWidth = 0.5f
        // Terms on the left and two signature lines on the right share one framed 62-point block.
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
        // Both signature lines sit 38 points into the block, with their captions 10 points below.
        // The authority caption is followed by "For" and the shop name.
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
        // The closing line is fixed at 824 and centred on the page width (595 / 2 = 297.5),
        // independent of the cursor.
        canvas.drawText("*** THANK YOU! VISIT AGAIN ***", 297.5f, 824f, paint)

        // The last page must be finished before writeTo; earlier pages were finished at each
        // break.
        pdfDocument.finishPage(page)

        // Invoices go to an "invoices" folder under the app cache. The result of mkdirs is not
        // checked; if the folder cannot be made, opening the stream throws and the catch returns
        // null.
        val pdfDirectory = File(context.cacheDir, "invoices")
        if (!pdfDirectory.exists()) {
            pdfDirectory.mkdirs()
        }

        // The file name uses the invoice number as given, so regenerating the same invoice
        // replaces the earlier file.
        val pdfFile = File(pdfDirectory, "Invoice_${invoice.invoiceNumber}.pdf")
        // The document is closed on both paths. A write error is printed and reaches the caller
        // only as a null result.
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
        // Follows the same flow as the A4 invoice: one document and one shared Paint, fixed
        // coordinates, rows paged at a fixed count, totals on the last page, and the file written
        // to the "invoices" cache folder.
        val pdfDocument = PdfDocument()
        val pageWidth = 420
        val pageHeight = 595
        // Pages of 420 × 595 points. All content uses fixed positions within them.
        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        var page = pdfDocument.startPage(pageInfo)
        var canvas = page.canvas

        val paint = Paint().apply { isAntiAlias = true }

        // Content runs from x 14 to 406 (420 − 14). y is the running baseline cursor and starts at
        // 22.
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

        // Same fallback chain as the A4 layout: the non-blank trade name, else the business name,
        // else the fixed title when the company or its trade name is missing.
        val companyName = company?.tradeName?.ifBlank { company?.businessName } ?: "PHARMAMANAGER"
        val compAddr = company?.address?.takeIf { it.isNotBlank() } ?: ""
        val compState = company?.state?.takeIf { it.isNotBlank() } ?: ""
        val compPin = company?.pinCode?.takeIf { it.isNotBlank() } ?: ""
        // Combines the address with "state - pin" by the same rules as the A4 header. Blank parts
        // are turned into nulls so they drop out before joining.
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

        // The title box is 111 points wide at the right edge (x 295 to 406) and spans from 12
        // points above to 6 below the name's baseline. Its caption is drawn 7 points under the
        // box.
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

        // Header baselines: the licence line at 31, address and contact at 39, a divider at 44,
        // and the bill-to card starting at 47.
        y += 9f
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
        // Addresses over 50 characters keep 48 plus an ellipsis. The contact part follows after a
        // bullet, so this single line holds both.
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
        // Splits the card at the content's midpoint: 14 + 392 / 2 = 210.
        val splitDiv = margin + (rightAlignX - margin) / 2f
        canvas.drawLine(splitDiv, y, splitDiv, y + splitRectHeight, paint)

        paint.style = Paint.Style.FILL
        paint.color = sectionBgColor
        // The caption strips are 11 points tall, matching the strips of the lower boxes.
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

        // Left-column baselines are 67 for the name, 75 for mobile and address, and 83 for GST;
        // the card's bottom edge is at 88.
        y += 20f
        paint.color = textDarkColor
        paint.isFakeBoldText = true
        paint.textSize = 7.0f
        // Uses the customer record's name only when non-blank, otherwise the invoice's name. Names
        // over 25 characters keep 23 plus an ellipsis.
        val cusNameDisplay = customer?.name.takeIf { !it.isNullOrBlank() } ?: invoice.customerName
        canvas.drawText(if (cusNameDisplay.length > 25) cusNameDisplay.take(23) + "…" else cusNameDisplay, margin + 5f, y, paint)
        paint.isFakeBoldText = false
        paint.textSize = 5.6f
        paint.color = textMutedColor
        y += 8f
        val mobArea = customer?.mobile?.takeIf { it.isNotBlank() }?.let { "Mob: $it" } ?: "Mob: -"
        // Only the first 18 characters of the customer address are kept, without an ellipsis. A
        // blank address omits both the part and its separator.
        val addrArea = customer?.address?.takeIf { it.isNotBlank() }?.let { "Addr: ${it.take(18)}" } ?: ""
        canvas.drawText(listOfNotNull(mobArea, addrArea.ifBlank { null }).joinToString(" | "), margin + 5f, y, paint)
        y += 8f
        // A customer without a GSTIN is labelled as a consumer sale instead of showing an empty
        // field.
        val gstinDisplay = customer?.gstin?.takeIf { it.isNotBlank() }?.let { "GST: $it" } ?: "Consumer / Retail"
        canvas.drawText(gstinDisplay, margin + 5f, y, paint)

        val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault())
        val dateStr = sdf.format(Date(invoice.invoiceDate))
        // The right column starts at y − 16 = 67, the same baseline as the customer name. Its rows
        // step 8 points, lining up with the left column.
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

        // The item table starts at 92, four points below the card.
        y += 9f // Skip right below card

        // The widths of the first seven columns sum to 346, so they end at x 360. The amount
        // column takes the remaining 46 points up to 406.
        val cols = floatArrayOf(
            16f, // 1. # column
            150f, // 2. Particulars
            42f, // 3. Batch
            36f, // 4. Expiry
            28f, // 5. Qty
            38f, // 6. MRP
            36f // 7. Rate
        )

        // tx walks left to right. Each label is placed relative to its column's start, then tx
        // moves on by that column's width.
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

        // Rows start under the 13-point header at 105. The gross MRP and discount totals
        // accumulate over all pages for the last page's totals box.
        y = tableTopY + 13f
        var totalGrossMrp = 0.0
        var totalDiscountAmt = 0.0

        // Iterate to draw items grid rows
        items.forEachIndexed { index, item ->
            // Fourteen rows fill the table; the next ones go on from its top on a new page, this
            // one's rows framed, and the last page carries the totals.
            if (index > 0 && index % 14 == 0) {
                // Fourteen 14.5-point rows end at 105 + 203 = 308, above the 330 padding limit.
                // The frame uses the thin row-line paint left by the previous row, and later pages
                // start their rows at 92, where page one's header sat.
                canvas.drawRect(margin, tableTopY, rightAlignX, y, paint)
                pdfDocument.finishPage(page)
                page = pdfDocument.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pdfDocument.pages.size + 1).create())
                canvas = page.canvas
                y = tableTopY
            }
            val rowTop = y
            val rowHeight = 14.5f
            y += rowHeight

            // MRP falls back to the sales rate when it is zero or less. The row discount is the
            // MRP value minus the net amount, never below zero: 2 × 50.00 = 100.00 against a net
            // of 90.00 counts 10.00.
            val effMrp = if (item.mrp > 0.0) item.mrp else item.salesRate
            val qty = item.quantity.toDouble()
            val subMrp = qty * effMrp
            val discRowAmt = max(0.0, subMrp - item.netAmount)
            totalGrossMrp += subMrp
            totalDiscountAmt += discRowAmt

            // Alternate rows are tinted by item index, so the pattern continues across page
            // breaks.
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
            // Names over 25 characters keep 23 plus an ellipsis to stay inside the 150-point
            // particulars column.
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
            val qtyDisplay = if (item.freeQuantity > 0) "${item.quantity}+${item.freeQuantity}" else "${item.quantity}"
            canvas.drawText(qtyDisplay, tx + cols[4] - 3f, rowTop + 9.5f, paint)
            tx += cols[4]

            paint.isFakeBoldText = false
            // Figures here are formatted with the device locale, so the decimal separator follows
            // it, unlike the Locale.US formatting of the A4 invoice.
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
        // Separators sit at the right edge of each of the seven measured columns, with cbx
        // carrying the running left edge. They are drawn only on the last page, from the table top
        // to the padded bottom.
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
        canvas.drawRect(margin, tableTopY, rightAlignX, y, paint)

        // The lower section starts at a fixed 335, just below the table bottom of 330, whatever
        // the row count.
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

        // The breakup's column titles sit at 353, and slab rows follow every 8 points from 361.
        var tby = bottomGridTopY + 18f
        paint.color = textMutedColor
        paint.textSize = 4.8f
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("Slab", margin + 4f, tby, paint)
        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText("Taxable", margin + 55f, tby, paint)
        if (isInterState) {
            canvas.drawText("IGST", margin + 115f, tby, paint)
        } else {
            canvas.drawText("CGST", margin + 95f, tby, paint)
            canvas.drawText("SGST", margin + 135f, tby, paint)
        }
        canvas.drawText("Tax ₹", margin + 192f, tby, paint)

        // Sums net amounts per exact GST percent. toSortedMap then lists the slabs in ascending
        // rate order.
        val gstTaxesMap = mutableMapOf<Double, Double>()
        items.forEach { item ->
            val percent = item.gstPercent
            val curr = gstTaxesMap[percent] ?: 0.0
            gstTaxesMap[percent] = curr + item.netAmount
        }

        tby += 8f
        val sortedSlabs = gstTaxesMap.toSortedMap()
        sortedSlabs.forEach { (percent, sumNet) ->
            val baseAmt = if (percent > 0.0) sumNet / (1.0 + (percent / 100.0)) else sumNet
            val gstAmt = sumNet - baseAmt
            val halfGst = gstAmt / 2.0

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

        // The savings card is fixed near the box bottom (457 to 472), so it sits under the terms
        // whatever the slab count.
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
        // The message is centred horizontally, 2 points below the card's vertical centre.
        canvas.drawText(savingsMsgText, savingsCardRect.centerX(), savingsCardRect.centerY() + 2f, paint)

        // 6. Amount Box, Word representations & Total Calculations
        val totalTop = bottomGridTopY
        val totalHeight = 140f
        val totalLeft = bottomGridMiddleDiv + 5f
        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        paint.strokeWidth = 0.7f
        // The totals box starts 5 points right of the left box's edge, leaving a narrow gap
        // between them.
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

        // Total rows start at 357 and step 8 points, well above the net payable band at 449.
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
            // Only discount values are green and bold. The reset after drawing keeps the next row
            // plain.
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

        // The gross total is the sum of quantity × effective MRP over every line.
        drawA5PortraitTotalRow("Gross MRP Total:", "₹${String.format(Locale.getDefault(), "%.2f", totalGrossMrp)}")
        if (totalDiscountSum > 0.0) {
            drawA5PortraitTotalRow("Total Discount (-):", "-₹${String.format(Locale.getDefault(), "%.2f", totalDiscountSum)}", true)
        }

        // The stored subtotal is used when it is positive; otherwise the value is gross MRP minus
        // savings, so 500.00 − 40.00 gives 460.00.
        val taxableTotal = salesInvoice?.subTotal.takeIf { it != null }?.takeIf { it > 0.0 } ?: (totalGrossMrp - totalDiscountSum)
        drawA5PortraitTotalRow("Taxable / Subtotal:", "₹${String.format(Locale.getDefault(), "%.2f", taxableTotal)}")

        val taxTotal = salesInvoice?.taxAmount ?: 0.0
        if (taxTotal > 0.0) {
            drawA5PortraitTotalRow("Total GST Tax (+):", "₹${String.format(Locale.getDefault(), "%.2f", taxTotal)}")
        }

        val roundVal = salesInvoice?.roundOff ?: 0.0
        if (roundVal != 0.0) {
            // The sign is written out and the value is printed as its absolute value: −0.40 shows
            // as "-₹0.40" and +0.40 as "+₹0.40".
            val signStr = if (roundVal > 0.0) "+₹" else "-₹"
            drawA5PortraitTotalRow("Round Off:", "$signStr${String.format(Locale.getDefault(), "%.2f", abs(roundVal))}")
        }

        // The net payable band fills the box's last 26 points (449 to 475) in solid blue with
        // white text. Its figure is the stored invoice net amount.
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
        canvas.drawText(if (rawWords.length > 55) rawWords.take(53) + "…" else rawWords, margin + 56f, cy, paint)

        // 7. Signatures
        // Customer Sig
        paint.style = Paint.Style.STROKE
        paint.color = borderLineColor
        paint.strokeWidth = 0.5f
        // The signature lines sit at 521, with captions at 529 and the shop line at 537. The legal
        // line at 549 and the closing line at 559 finish above the page bottom at 595.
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

        // Same folder and file-name pattern as the A4 invoice, so either paper size replaces the
        // other's file for the same invoice number.
        val exportDir = File(context.cacheDir, "invoices")
        if (!exportDir.exists()) {
            exportDir.mkdirs()
        }
        val pdfFile = File(exportDir, "Invoice_${invoice.invoiceNumber}.pdf")

        // Closes the document whether writing succeeds or throws.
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

    /**
     * Entry point for purchase orders. Only PdfPaperSize.A5 selects the A5 sheet, and the default
     * is A4. supplier may be null, in which case both layouts print distributorName as the vendor.
     */
    fun generatePurchaseOrderPdf(
        context: Context,
        order: DistributorOrderEntity,
        distributorName: String,
        supplier: SupplierEntity? = null,
        items: List<OrderItemDetail>,
        company: CompanyEntity? = null,
        paperSize: PdfPaperSize = PdfPaperSize.A4
    ): File? {
        return if (paperSize == PdfPaperSize.A5) {
            generatePurchaseOrderPdfA5(context, order, distributorName, supplier, items, company)
        } else {
            generatePurchaseOrderPdfA4(context, order, distributorName, supplier, items, company)
        }
    }

    /**
     * Draw one row of the A5 portrait totals box: a label on the left and a value on the right,
     * then move [tY] down to the next row.
     * [leftText] — label
     * [rightText] — value
     * [bold] — whether to render the value in bold with the primary color
     */
    private fun drawA5PortraitTotalRow(
        paint: Paint,
        textDark: Int,
        canvas: Canvas,
        boxX: Float,
        tY: Ref.FloatRef,
        primary: Int,
        valueColor: Int,
        totalsRightMargin: Float,
        leftText: String,
        rightText: String,
        bold: Boolean = false
    ) {
        // Left label
        paint.textAlign = Paint.Align.LEFT
        paint.color = textDark
        paint.isFakeBoldText = false
        paint.textSize = 5.8f
        canvas.drawText(leftText, boxX + 5f, tY.element, paint)
        // Right value
        paint.textAlign = Paint.Align.RIGHT
        // Bold rows take the primary colour; other rows use valueColor.
        paint.color = if (bold) primary else valueColor
        paint.isFakeBoldText = bold
        canvas.drawText(rightText, totalsRightMargin - 5f, tY.element, paint)
        // tY is a shared mutable holder, so each call advances the caller's own cursor by 9 points
        // and the next row lands beneath.
        tY.element += 9f
    }

    // --- A4 PURCHASE ORDER PDF GENERATOR ---
    // Lays out an A4 purchase order page and saves it into the cache "orders" folder
    private fun generatePurchaseOrderPdfA4(
        context: Context,
        order: DistributorOrderEntity,
        distributorName: String,
        supplier: SupplierEntity?,
        items: List<OrderItemDetail>,
        company: CompanyEntity?
    ): File? {
        // A4 purchase order written to the cache "orders" folder, 16 lines a page; returns null if
        // writing fails. Both return paths close the document.
        val pdfDocument = PdfDocument()

        // A4 page size in portrait mode: 595 x 842 points
        val pageWidth = 595
        val pageHeight = 842
        val margin = 28f
        // Content spans 539 points between the 28-point margins; most x positions below are the
        // margin plus an offset.
        val contentWidth = pageWidth - 2 * margin

        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        var page = pdfDocument.startPage(pageInfo)
        var canvas = page.canvas

        val paint = Paint()
        paint.isAntiAlias = true

        // Palette
        val colorDarkSlate = Color.rgb(51, 65, 85) // Dark Border color
        val colorLightBorder = Color.rgb(203, 213, 225)
        val colorPaleGray = Color.rgb(241, 245, 249)
        val colorHeaderGray = Color.rgb(226, 232, 240)
        val colorBlack = Color.rgb(15, 23, 42)
        val colorSubdued = Color.rgb(100, 116, 139)
        val colorTealIndigo = Color.rgb(15, 118, 110) // Subdued Accent Teal
        val colorPaleTeal = Color.rgb(240, 253, 250)

        // Clean company brand helpers
        val bName = company?.tradeName?.ifBlank { company.businessName } ?: "PHARMAMANAGER"
        // Joins the address with "state - pin". The inner join becomes an empty string when both
        // state and pin are missing, and the blank filter removes it.
        val bAddressLine = listOfNotNull(
            company?.address?.takeIf { it.isNotBlank() },
            listOfNotNull(
                company?.state?.takeIf { it.isNotBlank() },
                company?.pinCode?.takeIf { it.isNotBlank() }
            ).joinToString(" - ")
        ).filter { it.isNotBlank() }.joinToString(", ")

        val bContactLine = listOfNotNull(
            company?.mobile?.takeIf { it.isNotBlank() }?.let { "Mob: $it" },
            company?.email?.takeIf { it.isNotBlank() }?.let { "Email: $it" }
        ).joinToString(" | ")

        // 1. Draw Company Name (Compact Header)
        paint.color = colorTealIndigo
        paint.textSize = 17f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        // Header baselines: name at 46, address at 60, contact at 72 and the tax line at 86.
        // Skipped lines leave their space empty.
        canvas.drawText(bName.uppercase(Locale.getDefault()), margin, margin + 18f, paint)

        // 2. Draw address and contact lines
        paint.color = colorBlack
        paint.textSize = 8.5f
        paint.isFakeBoldText = false
        if (bAddressLine.isNotBlank()) {
            canvas.drawText(bAddressLine, margin, margin + 32f, paint)
        }
        if (bContactLine.isNotBlank()) {
            canvas.drawText(bContactLine, margin, margin + 44f, paint)
        }

        // GST and Drug License on one compact line
        val gstStr = "GSTIN: " + (company?.gstin?.takeIf { it.isNotBlank() } ?: "Unregistered")
        val dlStr = company?.drugLicenseNumber?.takeIf { it.isNotBlank() }?.let { "D.L. No: $it" }
        val taxLine = listOfNotNull(gstStr, dlStr).joinToString("   |   ")
        paint.isFakeBoldText = true
        paint.color = colorBlack
        paint.textSize = 8.5f
        canvas.drawText(taxLine, margin, margin + 58f, paint)

        // 3. Right Aligned Document Banner on the same line
        val titleWidth = 162f
        val titleHeight = 34f
        // The title box is pinned to the top right (x 405 to 567, y 32 to 66), with the copy
        // caption 12 points below it.
        val tRect = RectF(
            margin + contentWidth - titleWidth,
            margin + 4f,
            margin + contentWidth,
            margin + 4f + titleHeight
        )
        paint.color = colorPaleTeal
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(tRect, 6f, 6f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = colorTealIndigo
        paint.strokeWidth = 1.2f
        canvas.drawRoundRect(tRect, 6f, 6f, paint)

        paint.style = Paint.Style.FILL
        paint.color = colorTealIndigo
        paint.textSize = 13f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("PURCHASE ORDER", tRect.centerX(), tRect.centerY() + 4.5f, paint)
        paint.color = colorSubdued
        paint.textSize = 7.5f
        paint.isFakeBoldText = false
        canvas.drawText("SUPPLIER / DISTRIBUTOR COPY", tRect.centerX(), tRect.bottom + 12f, paint)

        // ================= 3. METADATA GRID (SUPPLIER & ORDER) =================
        var currentY = margin + 70f
        val metaHeight = 88f
        paint.style = Paint.Style.STROKE
        paint.color = colorLightBorder
        paint.strokeWidth = 0.8f
        canvas.drawRect(margin, currentY, margin + contentWidth, currentY + metaHeight, paint)
        // Divider: 54% Left | 46% Right
        val metaMidX = margin + contentWidth * 0.54f
        canvas.drawLine(metaMidX, currentY, metaMidX, currentY + metaHeight, paint)

        // Headers for both columns (Background color matching)
        paint.style = Paint.Style.FILL
        paint.color = colorPaleGray
        canvas.drawRect(margin, currentY, metaMidX, currentY + 18f, paint)
        canvas.drawRect(metaMidX, currentY, margin + contentWidth, currentY + 18f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = colorLightBorder
        canvas.drawLine(margin, currentY + 18f, margin + contentWidth, currentY + 18f, paint)

        // Texts of Column Headings
        paint.style = Paint.Style.FILL
        paint.isFakeBoldText = true
        paint.textSize = 8.5f
        paint.color = colorTealIndigo
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("VENDOR / DISTRIBUTOR DETAILS", margin + 8f, currentY + 12.5f, paint)

        canvas.drawText("PURCHASE ORDER DETAILS", metaMidX + 8f, currentY + 12.5f, paint)

        // Vendor details
        var billY = currentY + 32f
        // Prefers the supplier record's name, then the distributor name passed in.
        val vName = supplier?.name ?: distributorName
        paint.color = colorBlack
        paint.isFakeBoldText = true
        paint.textSize = 9.5f
        canvas.drawText(vName, margin + 8f, billY, paint)
        billY += 12f

        paint.isFakeBoldText = false
        paint.textSize = 8.0f
        paint.color = colorSubdued
        supplier?.contactPerson?.takeIf { it.isNotBlank() }?.let {
            canvas.drawText("Contact Person: $it", margin + 8f, billY, paint)
            billY += 11f
        }
        supplier?.address?.takeIf { it.isNotBlank() }?.let {
            // Addresses over 40 characters keep 38 plus "...".
            val trimmedAddr = if (it.length > 40) it.take(38) + "..." else it
            canvas.drawText("Address: $trimmedAddr", margin + 8f, billY, paint)
            billY += 11f
        }
        val sContact = listOfNotNull(
            supplier?.mobile?.takeIf { it.isNotBlank() }?.let { "Mob: $it" },
            supplier?.email?.takeIf { it.isNotBlank() }?.let { "Email: $it" }
        ).joinToString(" | ")
        if (sContact.isNotBlank()) {
            canvas.drawText(sContact, margin + 8f, billY, paint)
            billY += 11f
        }
        val sTax = listOfNotNull(
            supplier?.gstin?.takeIf { it.isNotBlank() }?.let { "GSTIN: $it" },
            supplier?.drugLicense?.takeIf { it.isNotBlank() }?.let { "DL: $it" }
        ).joinToString(" | ")
        if (sTax.isNotBlank()) {
            canvas.drawText(sTax, margin + 8f, billY, paint)
            billY += 11f
        }

        // This last optional line does not move the cursor, since nothing follows it.
        supplier?.mayaConnectId?.takeIf { it.isNotBlank() }?.let {
            canvas.drawText("Maya Connect ID: $it", margin + 8f, billY, paint)
        }

        // Order Details
        var infoY = currentY + 32f
        // orderDate is read as epoch milliseconds. The month is shown as an abbreviated name in
        // the device locale.
        val poDate = java.text.SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.getDefault()).format(java.util.Date(order.orderDate))
        // Local helper that draws the label in the muted colour at metaMidX + 8 and the value at
        // metaMidX + 90. boldVal switches the value to accent bold; the caller passes y and steps
        // it 13 points.
        fun drawOrderMetaRow(label: String, value: String, y: Float, boldVal: Boolean = false) {
            paint.textAlign = Paint.Align.LEFT
            paint.color = colorSubdued
            paint.isFakeBoldText = false
            paint.textSize = 8f
            canvas.drawText(label, metaMidX + 8f, y, paint)

            paint.color = if (boldVal) colorTealIndigo else colorBlack
            paint.isFakeBoldText = boldVal
            canvas.drawText(value, metaMidX + 90f, y, paint)
        }

        drawOrderMetaRow("PO Number:", order.orderNumber, infoY, true)
        infoY += 13f
        drawOrderMetaRow("PO Date & Time:", poDate, infoY)
        infoY += 13f
        drawOrderMetaRow("PO Status:", order.status, infoY)
        infoY += 13f
        // Sync status text. SYNCED with a non-blank erpReferenceId shows the reference in
        // brackets, SYNCED without one a plain synced label, and SENDING and FAILED their own
        // labels. Any other value, including unknown strings, gets the draft label.
        val syncStr = when {
            order.syncStatus == "SYNCED" && !order.erpReferenceId.isNullOrBlank() -> "SYNCED (${order.erpReferenceId})"
            order.syncStatus == "SYNCED" -> "SYNCED TO ERP"
            order.syncStatus == "SENDING" -> "TRANSMITTING"
            order.syncStatus == "FAILED" -> "RETRY QUEUED"
            else -> "LOCAL DRAFT"
        }
        drawOrderMetaRow("Maya Connect:", syncStr, infoY)

        // ================= 4. ITEM TABLE GRID =================
        currentY += metaHeight + 8f
        val itemTableTop = currentY
        val headerHeight = 20f
        val rowHeight = 22f

        // Column separator positions
        val col1 = margin + 28f
        val col2 = margin + 252f
        val col3 = margin + 317f
        val col4 = margin + 387f
        val col5 = margin + 457f
        val col7 = margin + contentWidth

        // Header background of table
        paint.style = Paint.Style.FILL
        paint.color = colorHeaderGray
        canvas.drawRect(margin, currentY, margin + contentWidth, currentY + headerHeight, paint)

        // Draw header column names
        paint.color = colorBlack
        paint.isFakeBoldText = true
        paint.textSize = 8.0f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("#", margin + 14f, currentY + 13.5f, paint)
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("ITEM DESCRIPTION / PRODUCT NAME", margin + 34f, currentY + 13.5f, paint)
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("SCHEME", margin + 284.5f, currentY + 13.5f, paint)
        paint.textAlign = Paint.Align.RIGHT
        // Numeric headers and values right-align 6 points left of the next separator.
        canvas.drawText("ORDER QTY", col4 - 6f, currentY + 13.5f, paint)
        canvas.drawText("EST. RATE (₹)", col5 - 6f, currentY + 13.5f, paint)
        canvas.drawText("EST. AMOUNT (₹)", col7 - 6f, currentY + 13.5f, paint)

        paint.style = Paint.Style.STROKE
        paint.color = colorDarkSlate
        paint.strokeWidth = 0.8f
        canvas.drawRect(margin, currentY, margin + contentWidth, currentY + headerHeight, paint)

        currentY += headerHeight

        // Items Loop
        items.forEachIndexed { index, item ->
            // Sixteen rows fill the table; the next ones go on from its top on a new page, this
            // one's rows framed, and the last page carries the totals.
            if (index > 0 && index % 16 == 0) {
                // Sixteen rows run from 214 to 566. The frame uses the thin row-line paint left
                // from the last row, and rows on the next page restart at 194, where page one's
                // header sat, without a header of their own.
                canvas.drawRect(margin, itemTableTop, margin + contentWidth, currentY, paint)
                pdfDocument.finishPage(page)
                page = pdfDocument.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pdfDocument.pages.size + 1).create())
                canvas = page.canvas
                currentY = itemTableTop
            }
            // Element background row fill
            if (index % 2 == 1) {
                paint.style = Paint.Style.FILL
                paint.color = Color.rgb(248, 250, 252)
                canvas.drawRect(margin, currentY, margin + contentWidth, currentY + rowHeight, paint)
            }

            paint.style = Paint.Style.FILL
            paint.textSize = 8.0f
            paint.color = colorBlack
            paint.isFakeBoldText = false
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText((index + 1).toString(), margin + 14f, currentY + 14.5f, paint)

            paint.textAlign = Paint.Align.LEFT
            // Names over 42 characters keep 40 plus an ellipsis.
            canvas.drawText(if (item.productName.length > 42) item.productName.take(40) + "…" else item.productName, margin + 34f, currentY + 14.5f, paint)

            paint.textAlign = Paint.Align.CENTER
            val schemeStr = item.scheme.takeIf { it.isNotBlank() } ?: "-"
            canvas.drawText(schemeStr, margin + 284.5f, currentY + 14.5f, paint)

            paint.textAlign = Paint.Align.RIGHT
            paint.isFakeBoldText = true
            canvas.drawText(item.orderedQuantity.toString(), col4 - 6f, currentY + 14.5f, paint)
            paint.isFakeBoldText = false
            canvas.drawText(String.format(Locale.getDefault(), "%.2f", item.estimatedRate), col5 - 6f, currentY + 14.5f, paint)
            paint.isFakeBoldText = true
            canvas.drawText(String.format(Locale.getDefault(), "%.2f", item.netAmount), col7 - 6f, currentY + 14.5f, paint)

            paint.style = Paint.Style.STROKE
            paint.color = colorLightBorder
            paint.strokeWidth = 0.5f
            canvas.drawLine(margin, currentY + rowHeight, margin + contentWidth, currentY + rowHeight, paint)

            currentY += rowHeight
        }

        // Padded area for visual consistency (Keeps table height uniform if short)
        val emptyRowCount = Math.max(0, 10 - items.size)
        for (k in 0 until emptyRowCount) {
            paint.style = Paint.Style.STROKE
            paint.color = colorLightBorder
            paint.strokeWidth = 0.4f
            canvas.drawLine(margin, currentY + rowHeight, margin + contentWidth, currentY + rowHeight, paint)
            currentY += rowHeight
        }

        // Outer and inner column separators
        paint.style = Paint.Style.STROKE
        paint.color = colorLightBorder
        paint.strokeWidth = 0.6f
        // The separators and the outer frame run from the table top to the last row, and only on
        // the final page.
        canvas.drawLine(col1, itemTableTop, col1, currentY, paint)
        canvas.drawLine(col2, itemTableTop, col2, currentY, paint)
        canvas.drawLine(col3, itemTableTop, col3, currentY, paint)
        canvas.drawLine(col4, itemTableTop, col4, currentY, paint)
        canvas.drawLine(col5, itemTableTop, col5, currentY, paint)

        paint.color = colorDarkSlate
        paint.strokeWidth = 0.8f
        canvas.drawRect(margin, itemTableTop, margin + contentWidth, currentY, paint)

        // ================= 5. TOTALS ROW =================
        paint.style = Paint.Style.FILL
        paint.color = colorPaleGray
        // The totals row sits directly under the table, 24 points tall, shaded and framed like the
        // header.
        canvas.drawRect(margin, currentY, margin + contentWidth, currentY + 24f, paint)

        paint.style = Paint.Style.STROKE
        paint.color = colorDarkSlate
        paint.strokeWidth = 0.8f
        canvas.drawRect(margin, currentY, margin + contentWidth, currentY + 24f, paint)

        paint.style = Paint.Style.FILL
        paint.color = colorBlack
        paint.isFakeBoldText = true
        paint.textSize = 9.0f
        paint.textAlign = Paint.Align.LEFT
        // The item count is the number of lines; the total quantity sums orderedQuantity.
        canvas.drawText("TOTAL ORDER ESTIMATE (${items.size} ITEMS):", margin + 34f, currentY + 16f, paint)

        paint.textAlign = Paint.Align.RIGHT
        paint.color = colorTealIndigo
        val totalQtyRaw = items.sumOf { it.orderedQuantity }
        canvas.drawText("$totalQtyRaw", col4 - 6f, currentY + 16f, paint)

        paint.color = colorTealIndigo
        paint.textSize = 10.0f
        // The printed total is the order's stored totalAmount, not a sum of the printed line
        // amounts.
        canvas.drawText("₹${String.format(Locale.getDefault(), "%.2f", order.totalAmount)}", col7 - 6f, currentY + 16f, paint)

        currentY += 24f

        // Amount in words Summary block
        currentY += 8f
        val amountWordsHeight = 24f

        paint.style = Paint.Style.FILL
        paint.color = Color.rgb(248, 250, 252)
        canvas.drawRect(margin, currentY, margin + contentWidth, currentY + amountWordsHeight, paint)
        paint.style = Paint.Style.STROKE
        paint.color = colorLightBorder
        paint.strokeWidth = 0.6f
        canvas.drawRect(margin, currentY, margin + contentWidth, currentY + amountWordsHeight, paint)

        paint.style = Paint.Style.FILL
        paint.color = colorBlack
        paint.isFakeBoldText = true
        paint.textSize = 8.0f
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("Est. Amount in Words: ", margin + 8f, currentY + 15.5f, paint)

        // Measured while the paint is still bold, so the words start right after the label's drawn
        // width.
        val hdrW = paint.measureText("Est. Amount in Words: ")
        paint.color = colorTealIndigo
        paint.isFakeBoldText = false
        val amountStr = NumberToWordsConverter.convert(order.totalAmount)
        canvas.drawText(amountStr, margin + 8f + hdrW, currentY + 15.5f, paint)

        currentY += amountWordsHeight

        // ================= 6. TERMS AND CONDITIONS & REMARKS =================
        currentY += 8f
        val termsHeight = 85f
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        canvas.drawRect(margin, currentY, margin + contentWidth, currentY + termsHeight, paint)
        paint.style = Paint.Style.STROKE
        paint.color = colorLightBorder
        paint.strokeWidth = 0.6f
        canvas.drawRect(margin, currentY, margin + contentWidth, currentY + termsHeight, paint)

        // The terms take 58% of the width; the remarks start 8 points past the divider.
        val mCol = margin + contentWidth * 0.58f
        canvas.drawLine(mCol, currentY, mCol, currentY + termsHeight, paint)

        // Terms Header
        paint.style = Paint.Style.FILL
        paint.color = colorBlack
        paint.isFakeBoldText = true
        paint.textSize = 8.0f
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("TERMS & INSTRUCTIONS FOR SUPPLIER:", margin + 8f, currentY + 14f, paint)

        paint.color = colorSubdued
        paint.isFakeBoldText = false
        paint.textSize = 7.0f
        canvas.drawText("1. Goods must have minimum 1-year remaining shelf life / expiry.", margin + 8f, currentY + 27f, paint)
        canvas.drawText("2. Dispatch challan and GST tax invoice must accompany delivery.", margin + 8f, currentY + 38f, paint)
        canvas.drawText("3. Price, discount and schemes must match agreed procurement terms.", margin + 8f, currentY + 49f, paint)
        canvas.drawText("4. Damaged, leaky or short-dated goods will be rejected at inward.", margin + 8f, currentY + 60f, paint)
        canvas.drawText("5. Inward is subject to final physical stock count and batch scan.", margin + 8f, currentY + 71f, paint)

        // Remarks Header
        paint.color = colorBlack
        paint.isFakeBoldText = true
        paint.textSize = 8.0f
        canvas.drawText("SPECIAL INSTRUCTIONS / REMARKS:", mCol + 8f, currentY + 14f, paint)
        paint.color = colorSubdued
        paint.isFakeBoldText = false
        paint.textSize = 7.5f
        // Remarks print on one line without truncation. Blank remarks are replaced by a standard
        // sentence.
        val remarksStr = order.remarks.takeIf { it.isNotBlank() } ?: "Standard order dispatch requested."
        canvas.drawText(remarksStr, mCol + 8f, currentY + 28f, paint)

        currentY += termsHeight + 12f

        // ================= 7. SIGN-OFF LINES =================
        paint.color = colorBlack
        paint.textSize = 7.5f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER

        // The signature lines are 120 points long and start at x 68 and x 407. Their captions are
        // centred under each, at 128 and 467.
        val signW = 120f
        val signGap = 339f
        val signX1 = margin + 40f
        val signX2 = margin + signGap + 40f

        // Left signature line
        canvas.drawLine(signX1, currentY + 32f, signX1 + signW, currentY + 32f, paint)
        canvas.drawText("Prepared By: Inventory Manager", signX1 + signW/2f, currentY + 42f, paint)

        // Right signature line
        canvas.drawLine(signX2, currentY + 32f, signX2 + signW, currentY + 32f, paint)
        canvas.drawText("Authorized Signatory", signX2 + signW/2f, currentY + 42f, paint)
        paint.textSize = 6.5f
        paint.isFakeBoldText = false
        paint.color = colorSubdued
        canvas.drawText("For $bName", signX2 + signW/2f, currentY + 51f, paint)

        // Footer note at the base of the page
        paint.textAlign = Paint.Align.CENTER
        paint.color = colorSubdued
        paint.textSize = 7.5f
        paint.isFakeBoldText = true
        // The footer sits 18 points above the page bottom, at 824, centred on 297.5.
        canvas.drawText("*** GENERATED ELECTRONICALLY VIA PHARMAMANAGER POS ***", pageWidth / 2f, pageHeight - 18f, paint)

        pdfDocument.finishPage(page)

        val ordersDir = File(context.cacheDir, "orders")
        if (!ordersDir.exists()) {
            ordersDir.mkdirs()
        }
        // Every character other than an ASCII letter, digit, "_" or "-" becomes "_". An order
        // "PO/17 A" is saved as PO_PO_17_A.pdf.
        val safeOrderNum = order.orderNumber.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        val file = File(ordersDir, "PO_${safeOrderNum}.pdf")

        // Both outcomes close the document. A failed write returns null after printing the stack
        // trace.
        return try {
            FileOutputStream(file).use { fos ->
                pdfDocument.writeTo(fos)
            }
            pdfDocument.close()
            file
        } catch (e: Exception) {
            e.printStackTrace()
            pdfDocument.close()
            null
        }
    }

    // Lays out the A5 purchase order sheet from the order, supplier and company details,
    // draws it on a PDF page and writes the file into the app's cache folder.
    private fun generatePurchaseOrderPdfA5(
        context: Context,
        order: DistributorOrderEntity,
        distributorName: String,
        supplier: SupplierEntity?,
        items: List<OrderItemDetail>,
        company: CompanyEntity?
    ): File? {
        // A purchase order on a landscape sheet, 595 wide by 420 tall, with ten items a page. The
        // item table, panels and signatures sit at fixed heights.
        val pdfDocument = PdfDocument()
        val pageWidth = 595 // A5 Width in points
        val pageHeight = 420 // A5 Height in points
        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        var page = pdfDocument.startPage(pageInfo)
        var canvas = page.canvas
        val paint = Paint().apply { isAntiAlias = true }

        // Color Palette
        val colorTableBorder = Color.rgb(51, 65, 85)  // slate-700
        val colorBorder = Color.rgb(203, 213, 225)    // slate-300
        val colorBgLight = Color.rgb(248, 250, 252)   // slate-50
        val colorBgHeader = Color.rgb(241, 245, 249)  // slate-100
        val colorBgOrange = Color.rgb(226, 232, 240)  // slate-200
        val colorTextPrimary = Color.rgb(15, 23, 42)  // slate-900
        val colorTextSecondary = Color.rgb(100, 116, 139) // slate-500
        val colorAccent = Color.rgb(15, 118, 110)     // teal-700
        val colorAccentBg = Color.rgb(240, 253, 250)  // teal-50
        val margin = 18f

        var currentY = 20f

        // Mapping Custom Company properties
        val bName = company?.let { c -> c.tradeName?.let { if (it.isBlank()) c.businessName else it } } ?: "PHARMAMANAGER"
        val bAddr = company?.address?.takeIf { it.isNotBlank() }
        val bCity = company?.state?.takeIf { it.isNotBlank() }
        val bPin = company?.pinCode?.takeIf { it.isNotBlank() }
        val cityStr = listOfNotNull(bCity, bPin).joinToString(" - ")
        // Puts the address first, then "state - pin"; an empty state and pin string is filtered
        // out.
        val bFullAddress = listOfNotNull(bAddr, cityStr).filter { it.isNotBlank() }.joinToString(", ")

        val bContact = company?.mobile?.takeIf { it.isNotBlank() }?.let { "Mob: $it" }
        val bEmail = company?.email?.takeIf { it.isNotBlank() }?.let { "Email: $it" }
        val bPhoneEmail = listOfNotNull(bContact, bEmail).joinToString(" | ")

        val bGst = company?.gstin?.takeIf { it.isNotBlank() }?.let { "GSTIN: $it" } ?: "GSTIN: Unregistered"
        val bLic = company?.drugLicenseNumber?.takeIf { it.isNotBlank() }?.let { "D.L. No: $it" }
        val bDrugGst = listOfNotNull(bGst, bLic).joinToString("   |   ")

        // 1 & 2. EXQUISITE BRAND HEADER & PO TITLE BADGE
        paint.color = colorAccent
        paint.textSize = 13.5f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        // Header baselines: name at 22, licence line at 32, and address and contact at 41.
        canvas.drawText(bName.uppercase(Locale.getDefault()), margin, currentY + 2f, paint)

        paint.isFakeBoldText = true
        paint.color = colorTextPrimary
        paint.textSize = 6.8f
        canvas.drawText(bDrugGst, margin, currentY + 12f, paint)

        paint.color = colorTextSecondary
        paint.textSize = 6.2f
        paint.isFakeBoldText = false
        // Addresses over 55 characters keep 53 plus an ellipsis.
        val compactBAddr = if (bFullAddress.isNotBlank()) (if (bFullAddress.length > 55) bFullAddress.take(53) + "…" else bFullAddress) else null
        val headerDetails = listOfNotNull(compactBAddr, bPhoneEmail.takeIf { it.isNotBlank() }).joinToString("  •  ")
        if (headerDetails.isNotBlank()) {
            canvas.drawText(headerDetails, margin, currentY + 21f, paint)
        }

        // RIGHT: Bold teal purchase order Seal
        val sealWidth = 137f
        val sealHeight = 22f
        // The seal box spans x 440 to 577 and y 10 to 32, with its caption 8.5 points below at
        // 40.5.
        val sealX = pageWidth - margin - sealWidth
        val sealY = currentY - 10f
        val sealRect = RectF(sealX, sealY, sealX + sealWidth, sealY + sealHeight)
        paint.color = colorAccentBg
        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(sealRect, 4f, 4f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = colorAccent
        paint.strokeWidth = 1f
        canvas.drawRoundRect(sealRect, 4f, 4f, paint)

        paint.style = Paint.Style.FILL
        paint.color = colorAccent
        paint.textSize = 9.5f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("PURCHASE ORDER", sealRect.centerX(), sealRect.centerY() + 3.2f, paint)

        paint.color = colorTextSecondary
        paint.textSize = 5.6f
        paint.isFakeBoldText = false
        canvas.drawText("SUPPLIER / DISTRIBUTOR COPY", sealRect.centerX(), sealRect.bottom + 8.5f, paint)

        // The vendor and PO card begins at 47 and is 33 points tall; its split at x 295 is fixed.
        currentY += 27f

        // 3. DUAL VENDOR & PO METADATA SECTION
        val dualCardH = 33f
        paint.style = Paint.Style.STROKE
        paint.color = colorBorder
        paint.strokeWidth = 0.7f
        
        // Outer card with a divider between vendor and PO details
        canvas.drawRect(margin, currentY, pageWidth - margin, currentY + dualCardH, paint)
        canvas.drawLine(295f, currentY, 295f, currentY + dualCardH, paint)

        // Draw light headers for each card
        paint.style = Paint.Style.FILL
        paint.color = colorBgHeader
        canvas.drawRect(margin, currentY, 295f, currentY + 11f, paint)
        canvas.drawRect(295f, currentY, pageWidth - margin, currentY + 11f, paint)

        paint.style = Paint.Style.STROKE
        paint.color = colorBorder
        canvas.drawLine(margin, currentY + 11f, pageWidth - margin, currentY + 11f, paint)

        paint.style = Paint.Style.FILL
        paint.isFakeBoldText = true
        paint.textSize = 6f
        paint.color = colorAccent
        paint.textAlign = Paint.Align.LEFT
        // Captions start at x 24 and 301, six points inside each card half, and the values below
        // reuse the same x.
        canvas.drawText("VENDOR / DISTRIBUTOR", 24f, currentY + 8.5f, paint)
        canvas.drawText("PO DETAILS", 301f, currentY + 8.5f, paint)

        // Vendor block details
        val vName = supplier?.name ?: distributorName
        paint.color = colorTextPrimary
        paint.isFakeBoldText = true
        paint.textSize = 7.5f
        canvas.drawText(vName, 24f, currentY + 20f, paint)

        paint.isFakeBoldText = false
        paint.textSize = 6f
        paint.color = colorTextSecondary
        val vPhone = supplier?.mobile?.takeIf { it.isNotBlank() }?.let { "Mob: $it" }
        val vContact = supplier?.contactPerson?.takeIf { it.isNotBlank() }?.let { "Attn: $it" }
        val vInfo = listOfNotNull(vPhone, vContact).joinToString(" | ")
        val vTax = supplier?.gstin?.takeIf { it.isNotBlank() }?.let { "GST: $it" }
        val vLic = supplier?.drugLicense?.takeIf { it.isNotBlank() }?.let { "DL: $it" }
        val vTaxStr = listOfNotNull(vTax, vLic).joinToString(" | ")
        // Vendor details join the contact and tax parts with a bullet. With neither present, a
        // generic line is printed.
        val vDetails = listOfNotNull(vInfo.takeIf { it.isNotBlank() }, vTaxStr.takeIf { it.isNotBlank() }).joinToString(" • ").ifBlank { "Distributor Procurement Order" }
        canvas.drawText(vDetails, 24f, currentY + 28.5f, paint)

        // Right card: PO Details
        val dateStr = SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.getDefault()).format(Date(order.orderDate))
        paint.isFakeBoldText = true
        paint.color = colorAccent
        paint.textSize = 7.2f
        canvas.drawText("PO No: ${order.orderNumber}", 301f, currentY + 20f, paint)

        paint.textAlign = Paint.Align.RIGHT
        paint.color = colorTextPrimary
        paint.isFakeBoldText = false
        paint.textSize = 6.2f
        canvas.drawText("Date: $dateStr", pageWidth - margin - 6f, currentY + 20f, paint)

        // Shows erpReferenceId only when the order is synced with a non-blank reference; otherwise
        // shows the order's own status.
        val orderStatus = if (order.syncStatus == "SYNCED" && !order.erpReferenceId.isNullOrBlank()) {
            "SYNCED (${order.erpReferenceId})"
        } else {
            order.status
        }
        paint.textAlign = Paint.Align.LEFT
        paint.isFakeBoldText = true
        canvas.drawText("Status: $orderStatus", 301f, currentY + 28.5f, paint)
        
        paint.textAlign = Paint.Align.RIGHT
        paint.isFakeBoldText = false
        paint.color = colorTextSecondary
        canvas.drawText("Payment: On Delivery / Credit", pageWidth - margin - 6f, currentY + 28.5f, paint)

        // The table header starts at 47 + 33 + 4 = 84. The page breaks, separators and frame below
        // use this same y as a literal.
        currentY += dualCardH + 4f

        // 4. PREMIUM TABLE HEADERS
        val colW = pageWidth - 2 * margin
        val headerH = 14f
        paint.style = Paint.Style.FILL
        paint.color = colorBgOrange
        canvas.drawRect(margin, currentY, margin + colW, currentY + headerH, paint)

        paint.color = colorTextPrimary
        paint.isFakeBoldText = true
        paint.textSize = 6.2f
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("#", margin + 11f, currentY + 9.5f, paint)

        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("ITEM DESCRIPTION / DRUG PARTICULARS", margin + 26f, currentY + 9.5f, paint)

        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("PACK / SCHEME", margin + 297f, currentY + 9.5f, paint)

        paint.textAlign = Paint.Align.RIGHT
        canvas.drawText("ORDER QTY", margin + 393f, currentY + 9.5f, paint)
        canvas.drawText("EST. RATE(₹)", margin + 468f, currentY + 9.5f, paint)
        canvas.drawText("EST. AMOUNT(₹)", margin + colW - 4f, currentY + 9.5f, paint)

        paint.style = Paint.Style.STROKE
        paint.color = colorTableBorder
        paint.strokeWidth = 0.8f
        canvas.drawRect(margin, currentY, margin + colW, currentY + headerH, paint)

        currentY += headerH

        // 5. LINE ITEMS GRID (Height: 14 points per item, 10 items a page)
        val rowH = 14f
        val maxItemsPerPage = 10
        // Ten items fill a page (98 + 10 × 14 = 238, just above 246); the next ones go on from the
        // table's top on a new page, this one's rows framed, and the last page carries the
        // summary panel, which counts every item, and the totals from order.totalAmount.
        for ((index, itm) in items.withIndex()) {
            if (index > 0 && index % maxItemsPerPage == 0) {
                // Frames the finished page's rows with the thin row-line paint still set. The new
                // page's rows restart at 84, where page one's header sat, with no header of their
                // own.
                canvas.drawRect(margin, 84f, margin + colW, currentY, paint)
                pdfDocument.finishPage(page)
                page = pdfDocument.startPage(PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pdfDocument.pages.size + 1).create())
                canvas = page.canvas
                currentY = 84f
            }
            if (index % 2 == 1) {
                paint.style = Paint.Style.FILL
                paint.color = colorBgLight
                canvas.drawRect(margin, currentY, margin + colW, currentY + rowH, paint)
            }

            paint.style = Paint.Style.FILL
            paint.textSize = 6.5f
            paint.color = colorTextPrimary
            paint.isFakeBoldText = false
            paint.textAlign = Paint.Align.CENTER
            canvas.drawText((index + 1).toString(), margin + 11f, currentY + 9.5f, paint)

            // Product name
            paint.textAlign = Paint.Align.LEFT
            paint.isFakeBoldText = true
            // Names over 38 characters keep 36 plus an ellipsis.
            val pName = if (itm.productName.length > 38) itm.productName.take(36) + "…" else itm.productName
            canvas.drawText(pName, margin + 26f, currentY + 9.5f, paint)

            // Scheme
            paint.textAlign = Paint.Align.CENTER
            paint.isFakeBoldText = false
            val sch = itm.scheme.takeIf { it.isNotBlank() } ?: "-"
            canvas.drawText(sch, margin + 297f, currentY + 9.5f, paint)

            paint.textAlign = Paint.Align.RIGHT
            paint.isFakeBoldText = true
            canvas.drawText("${itm.orderedQuantity}", margin + 393f, currentY + 9.5f, paint)

            paint.isFakeBoldText = false
            // Kotlin's String.format with an explicit Locale; the device locale decides the
            // decimal separator.
            canvas.drawText("%.2f".format(Locale.getDefault(), itm.estimatedRate), margin + 468f, currentY + 9.5f, paint)

            paint.isFakeBoldText = true
            canvas.drawText("%.2f".format(Locale.getDefault(), itm.netAmount), margin + colW - 4f, currentY + 9.5f, paint)

            // Row Border
            paint.style = Paint.Style.STROKE
            paint.color = colorBorder
            paint.strokeWidth = 0.4f
            canvas.drawLine(margin, currentY + rowH, margin + colW, currentY + rowH, paint)

            currentY += rowH
        }

        // Fill up empty rows if less than maxItemsPerPage
        while (currentY < 246f) {
            currentY = minOf(currentY + rowH, 246f)
            paint.style = Paint.Style.STROKE
            paint.color = colorBorder
            paint.strokeWidth = 0.3f
            canvas.drawLine(margin, currentY, margin + colW, currentY, paint)
        }

        // Add table vertical separation lines
        paint.style = Paint.Style.STROKE
        paint.color = colorBorder
        paint.strokeWidth = 0.4f
        // Column separators at x 40, 275, 355, 415 and 490 run the fixed table height from 84 to
        // 246, on the last page only.
        canvas.drawLine(margin + 22f, 84f, margin + 22f, 246f, paint)
        canvas.drawLine(margin + 257f, 84f, margin + 257f, 246f, paint)
        canvas.drawLine(margin + 337f, 84f, margin + 337f, 246f, paint)
        canvas.drawLine(margin + 397f, 84f, margin + 397f, 246f, paint)
        canvas.drawLine(margin + 472f, 84f, margin + 472f, 246f, paint)

        paint.color = colorTableBorder
        paint.strokeWidth = 0.8f
        canvas.drawRect(margin, 84f, margin + colW, 246f, paint)

        // The panels begin at 250, four points below the table.
        currentY = 250f

        // 6. PURCHASE BOX, DISPATCH REQUIREMENTS & FINANCIAL PANELS
        val panelH = 112f
        val panelGap = 6f
        val panel1W = 212f
        // Three 112-point panels span 18–230, 236–390 and 396–577, separated by 6-point gaps; the
        // third takes the remaining width.
        val panel2W = 154f

        // Panel 1: Procurement Remarks / Declaration
        paint.style = Paint.Style.STROKE
        paint.color = colorBorder
        paint.strokeWidth = 0.7f
        canvas.drawRect(margin, currentY, margin + panel1W, currentY + panelH, paint)

        paint.style = Paint.Style.FILL
        paint.color = colorBgHeader
        canvas.drawRect(margin, currentY, margin + panel1W, currentY + 12f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = colorBorder
        canvas.drawLine(margin, currentY + 12f, margin + panel1W, currentY + 12f, paint)

        paint.style = Paint.Style.FILL
        paint.color = colorAccent
        paint.textSize = 6f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("PROCUREMENT INSTRUCTIONS", margin + 5f, currentY + 8.5f, paint)

        paint.color = colorTextSecondary
        paint.textSize = 5.2f
        paint.isFakeBoldText = false
        canvas.drawText("1. Supply only fresh stock (minimum 75% shelf life).", margin + 5f, currentY + 22f, paint)
        canvas.drawText("2. Dispatch challan and invoice must cite this PO No.", margin + 5f, currentY + 33f, paint)
        canvas.drawText("3. Price and scheme must strictly adhere to agreed terms.", margin + 5f, currentY + 44f, paint)
        canvas.drawText("4. Damaged or short-dated goods will be rejected at inward.", margin + 5f, currentY + 55f, paint)
        
        val pReq = order.remarks.takeIf { it.isNotBlank() }?.let { "Remarks: $it" } ?: "Standard order dispatch requested."
        // Only the first 45 characters of the remarks line are printed, without an ellipsis.
        canvas.drawText(pReq.take(45), margin + 5f, currentY + 68f, paint)

        // Panel 2: Financial Summary Breakdowns
        val col2X = margin + panel1W + panelGap
        paint.style = Paint.Style.STROKE
        paint.color = colorBorder
        paint.strokeWidth = 0.7f
        canvas.drawRect(col2X, currentY, col2X + panel2W, currentY + panelH, paint)

        paint.style = Paint.Style.FILL
        paint.color = colorBgHeader
        canvas.drawRect(col2X, currentY, col2X + panel2W, currentY + 12f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = colorBorder
        canvas.drawLine(col2X, currentY + 12f, col2X + panel2W, currentY + 12f, paint)

        paint.style = Paint.Style.FILL
        paint.color = colorAccent
        paint.textSize = 6f
        paint.isFakeBoldText = true
        canvas.drawText("ORDER QUANTITY & SUMMARY", col2X + 5f, currentY + 8.5f, paint)

        // The counts cover every item in the list, not only those on the last page.
        val totalQty = items.sumOf { it.orderedQuantity }
        paint.color = colorTextPrimary
        paint.textSize = 6.2f
        paint.isFakeBoldText = false
        canvas.drawText("Total Items: ${items.size}", col2X + 6f, currentY + 24f, paint)
        paint.isFakeBoldText = true
        canvas.drawText("Total Ordered Qty: ${totalQty} units", col2X + 6f, currentY + 36f, paint)

        paint.color = colorTextPrimary
        paint.textSize = 5.8f
        paint.isFakeBoldText = true
        canvas.drawText("Amount in Words:", col2X + 6f, currentY + 52f, paint)
        paint.color = colorAccent
        paint.textSize = 5.5f
        paint.isFakeBoldText = false
        val words = NumberToWordsConverter.convert(order.totalAmount)
        // Word text over 40 characters keeps 38 plus an ellipsis.
        canvas.drawText(if (words.length > 40) words.take(38) + "…" else words, col2X + 6f, currentY + 62f, paint)

        // Panel 3: Estimated Totals
        val col3X = col2X + panel2W + panelGap
        paint.style = Paint.Style.STROKE
        paint.color = colorBorder
        paint.strokeWidth = 0.7f
        canvas.drawRect(col3X, currentY, margin + colW, currentY + panelH, paint)

        paint.style = Paint.Style.FILL
        paint.color = colorBgHeader
        canvas.drawRect(col3X, currentY, margin + colW, currentY + 12f, paint)
        paint.style = Paint.Style.STROKE
        paint.color = colorBorder
        canvas.drawLine(col3X, currentY + 12f, margin + colW, currentY + 12f, paint)

        paint.style = Paint.Style.FILL
        paint.color = colorAccent
        paint.textSize = 6f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("FINANCIAL ESTIMATE", col3X + 5f, currentY + 8.5f, paint)

        paint.textAlign = Paint.Align.LEFT
        paint.color = colorTextSecondary
        paint.textSize = 6.2f
        paint.isFakeBoldText = false
        canvas.drawText("Estimated Subtotal:", col3X + 6f, currentY + 24f, paint)
        paint.textAlign = Paint.Align.RIGHT
        paint.color = colorTextPrimary
        // The subtotal and the total both print the stored totalAmount. Taxes and delivery are
        // shown as text, not computed.
        canvas.drawText("₹" + "%.2f".format(Locale.getDefault(), order.totalAmount), margin + colW - 6f, currentY + 24f, paint)

        paint.textAlign = Paint.Align.LEFT
        paint.color = colorTextSecondary
        canvas.drawText("Taxes & Delivery:", col3X + 6f, currentY + 36f, paint)
        paint.textAlign = Paint.Align.RIGHT
        paint.color = colorTextPrimary
        canvas.drawText("As Applicable", margin + colW - 6f, currentY + 36f, paint)

        // Grand Total Drop Block
        val totalBoxRect = RectF(col3X, currentY + 86f, margin + colW, currentY + 112f)
        paint.style = Paint.Style.FILL
        paint.color = colorAccent
        canvas.drawRect(totalBoxRect, paint)

        paint.color = Color.WHITE
        paint.textSize = 7.5f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText("TOTAL ESTIMATE:", col3X + 6f, totalBoxRect.centerY() + 3f, paint)

        paint.textAlign = Paint.Align.RIGHT
        paint.textSize = 9.5f
        canvas.drawText("₹" + "%.2f".format(Locale.getDefault(), order.totalAmount), margin + colW - 6f, totalBoxRect.centerY() + 3f, paint)

        // The signatures sit at 250 + 138 = 388, with captions at 397 and 405. The footer is at
        // 414, 6 points above the 420 bottom.
        currentY += 138f

        // 7. DUAL SIGNATORY BLOCKS
        // Left Sign: Inventory
        paint.style = Paint.Style.STROKE
        paint.color = colorTextPrimary
        paint.strokeWidth = 0.6f
        // The left line spans 75 to 165 with its caption centred at 120; the right line spans 455
        // to 545, centred at 500.
        canvas.drawLine(75f, currentY, 165f, currentY, paint)
        
        paint.style = Paint.Style.FILL
        paint.color = colorTextPrimary
        paint.textSize = 6.2f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("Prepared By: Inventory Mgr", 120f, currentY + 9f, paint)

        // Right Sign: Authorized Signatory
        paint.style = Paint.Style.STROKE
        paint.color = colorTextPrimary
        paint.strokeWidth = 0.6f
        canvas.drawLine(455f, currentY, 545f, currentY, paint)

        paint.style = Paint.Style.FILL
        paint.color = colorTextPrimary
        paint.textSize = 6.2f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("Authorized Signatory", 500f, currentY + 9f, paint)

        paint.textSize = 5.5f
        paint.isFakeBoldText = false
        paint.color = colorTextSecondary
        canvas.drawText("For $bName", 500f, currentY + 17f, paint)

        // Centric Disclaimer
        paint.textAlign = Paint.Align.CENTER
        paint.color = colorTextSecondary
        paint.textSize = 6.8f
        paint.isFakeBoldText = true
        canvas.drawText("*** GENERATED ELECTRONICALLY VIA PHARMAMANAGER POS ***", pageWidth / 2f, pageHeight - 6f, paint)

        // Close document page
        pdfDocument.finishPage(page)

        // 8. SAVE THE GENERATED PDF IN THE PRIVATE CACHE
        val ordersDir = File(context.cacheDir, "orders")
        if (!ordersDir.exists()) {
            ordersDir.mkdirs()
        }

        // Same rewritten name and folder as the A4 order, so the two paper sizes replace each
        // other's file.
        val cleanOrderNo = order.orderNumber.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        val pdfFile = File(ordersDir, "PO_$cleanOrderNo.pdf")
        try {
            FileOutputStream(pdfFile).use { fos ->
                pdfDocument.writeTo(fos)
            }
            pdfDocument.close()
            return pdfFile
        } catch (e: Exception) {
            e.printStackTrace()
            pdfDocument.close()
            return null
        }
    }

    /**
     * Entry point for the Schedule H1 register. The default A5 choice gives the portrait A5
     * report, and any other size the landscape A4 one. fromDate and toDate only label the period;
     * the entries are printed as passed, with no filtering.
     */
    fun generateH1RegisterPdf(
        context: Context,
        h1Entries: List<H1RegisterEntity>,
        company: CompanyEntity? = null,
        fromDate: Long? = null,
        toDate: Long? = null,
        paperSize: PdfPaperSize = PdfPaperSize.A5
    ): File? {
        val isA5 = paperSize == PdfPaperSize.A5

        if (isA5) {
            return generateH1RegisterPdfA5(context, h1Entries, company, fromDate, toDate)
        }
        return generateH1RegisterPdfA4(context, h1Entries, company, fromDate, toDate)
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

        // Each page is started, drawn and finished within one pass of the loop below, so only one
        // page is open at a time.
        val doc = PdfDocument()
        val paint = Paint().apply { isAntiAlias = true }

        // Day-first numeric dates, used for the period label and for each row.
        val dateFormatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        // Metadata structural variables
        val pageWidth = 420
        val pageHeight = 595
        // The table and header run from x 14 to 406 on the 420-point portrait page.
        val startX = 14f
        val endX = 406f

        // Uses the trade name if non-blank, else the business name. A missing company or trade
        // name gives the generic store title.
        val compTradeName = company?.tradeName?.let { if (it.isBlank()) company?.businessName else it } ?: "PHARMACY MEDICAL STORE"
        val compName = compTradeName
        // Joins the address, the state and "PIN: …" with bullets, skipping blank parts.
        val compAddress = listOfNotNull(
            company?.address?.takeIf { it.isNotBlank() },
            company?.state?.takeIf { it.isNotBlank() },
            company?.pinCode?.takeIf { it.isNotBlank() }?.let { "PIN: $it" }
        ).joinToString(" • ")
        val compContact = listOfNotNull(
            company?.mobile?.takeIf { it.isNotBlank() }?.let { "Ph: $it" },
            company?.email?.takeIf { it.isNotBlank() }?.let { "Email: $it" }
        ).joinToString(" | ")
        // The licence line is always printed, with a generic statement when the company has no
        // licence number.
        val compDl = company?.drugLicenseNumber?.takeIf { it.isNotBlank() }?.let { "D.L. No: $it" } ?: "D.L. No: As per State License"
        val compGst = company?.gstin?.takeIf { it.isNotBlank() }?.let { "GSTIN: $it" } ?: "GSTIN: Unregistered"

        // Two bounds give a "date to date" label, and one bound a "From" or "Up to" label. Without
        // bounds, the span of the entries' invoice dates is used through minOf and maxOf, so list
        // order does not matter; an empty list gets a fixed label.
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

        // Page one holds 16 rows and later pages 18. Fifty entries leave 34 after page one, and
        // ceil(34 / 18) = 2, giving three pages; sixteen or fewer, including none, give one page.
        val rowsPerPage = 18
        val rowsOnPage1 = 16
        val otherPages = (entries.size - rowsOnPage1).let { if (it <= 0) 0 else Math.ceil(it.toDouble() / rowsPerPage).toInt() }
        val totalPages = 1 + otherPages

        // rowIndex is the next entry to print and carries over from page to page.
        var rowIndex = 0

        for (pageIdx in 0 until totalPages) {
            val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageIdx + 1).create()
            val page = doc.startPage(pageInfo)
            val canvas = page.canvas

            var curY = 12f

            // Only page one carries the full header. Later pages get a slim title line with the
            // period on the right.
            if (pageIdx == 0) {
                // First Page header layout
                // 1. Red brand accent top bar
                paint.style = Paint.Style.FILL
                paint.color = brandRed
                // Page one opens with a 3-point red bar; later pages use a 2-point bar.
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
                // The badge is 145 points wide and ends 14 points from the right edge (x 261 to
                // 406). It spans from 10 points above the name baseline, at 18, down to 49.
                val licLeft = 420f - startX - licBadgeW
                val licRect = RectF(licLeft, curY - 10f, licLeft + licBadgeW, curY - 10f + licBadgeH)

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
                // Labels over 25 characters keep 23 plus an ellipsis. A plain range of two
                // 10-character dates joined by " to " is 24 characters and fits, while the "From …
                // to …" form, at 29, is cut.
                val displayRange = if(dateRangeStr.length > 25) dateRangeStr.take(23) + "…" else dateRangeStr
                canvas.drawText(displayRange, licRect.centerX(), licRect.top + 27f, paint)

                // Page-one baselines: name at 28, licence and GSTIN at 38, and address at 46; the
                // table starts at 53.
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
                
                // Later pages start their table at 28 instead of 53.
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

            // The header dividers use the same x as the row dividers drawn below, so the grid
            // lines join.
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
            // pageRowCount is the exclusive end index for this page, capped at the list size. With
            // 20 entries, page one prints entries 0–15 and page two 16–19.
            val limit = if (pageIdx == 0) rowsOnPage1 else rowsPerPage
            val pageRowCount = minOf(rowIndex + limit, entries.size)

            // An empty list prints a message box instead of rows, on the single page.
            if (entries.isNotEmpty()) {
                while (rowIndex < pageRowCount) {
                    val entryRaw = entries[rowIndex]
                    val rowStart = curY
                    val rowEnd = curY + rowHeightValue

                    // Row surface
                    paint.style = Paint.Style.FILL
                    // The tint follows the overall row index, so the alternation continues across
                    // pages.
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

                    // Each 23-point row holds two text lines: main details at +9.5 and secondary
                    // details at +19.5.
                    val ry = rowStart + 9.5f
                    canvas.drawText("${rowIndex + 1}", startX + 8f, ry, paint)

                    canvas.drawText(dateFormatter.format(Date(entryRaw.invoiceDate)), startX + 43f, ry, paint)

                    paint.textAlign = Paint.Align.LEFT
                    paint.isFakeBoldText = true
                    // Patient, doctor and drug names are cut to fit their 92- and 98-point
                    // columns. Over 17 characters (16 for doctors), a name keeps two fewer than
                    // the limit plus an ellipsis.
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
                    // The first line's right column shows the quantity in red; the second line
                    // shows the MRP to one decimal.
                    canvas.drawText("${entryRaw.quantity}", endX - 4f, ry, paint)

                    // Second sub Lines
                    paint.color = slate500
                    paint.isFakeBoldText = false
                    paint.textSize = 5.0f
                    paint.textAlign = Paint.Align.CENTER

                    val sy = rowStart + 19.5f
                    canvas.drawText(entryRaw.invoiceNumber, startX + 43f, sy, paint)

                    paint.textAlign = Paint.Align.LEFT
                    val phone = entryRaw.customerMobile.takeIf { it.isNotBlank() } ?: "-"
                    canvas.drawText("Mob: $phone", startX + 74f, sy, paint)

                    val dRegNo = entryRaw.doctorRegNo.takeIf { it.isNotBlank() } ?: "-"
                    val rxNo = entryRaw.prescriptionNo.takeIf { it.isNotBlank() } ?: "-"
                    // Registration and prescription numbers share one line, cut to 20 characters
                    // plus an ellipsis when longer than 22. Blank values show as dashes.
                    var bottomSub2 = "Reg: $dRegNo | Rx:$rxNo"
                    if(bottomSub2.length > 22) bottomSub2 = bottomSub2.take(20) + "…"
                    canvas.drawText(bottomSub2, startX + 166f, sy, paint)

                    val bNo = entryRaw.batchNumber.takeIf { it.isNotBlank() } ?: "-"
                    canvas.drawText("B: $bNo", startX + 258f, sy, paint)

                    paint.textAlign = Paint.Align.RIGHT
                    val mVal = String.format(Locale.getDefault(), "%.1f", entryRaw.mrp)
                    canvas.drawText("₹$mVal", endX - 4f, sy, paint)

                    curY = rowEnd
                    rowIndex++
                }
            } else {
                paint.style = Paint.Style.FILL
                paint.color = Color.WHITE
                val emptyBoxHeight = 35f
                // A 35-point box, with the message centred on the page width 20 points down.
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
                canvas.drawText("No Schedule H1 medicine sales recorded for the selected period.", pageWidth / 2f, curY + 20f, paint)
                curY += emptyBoxHeight
            }

            // Draw outer table boundary
            paint.style = Paint.Style.STROKE
            paint.color = slate200
            paint.strokeWidth = 0.8f
            // The frame closes at the last row drawn on this page, so a short final page has a
            // short table.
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
            // Page totals are known in advance because totalPages was computed before any drawing.
            canvas.drawText("Page ${pageIdx + 1} of $totalPages", pageWidth / 2f, footerSepY + 16f, paint)

            paint.textAlign = Paint.Align.RIGHT
            paint.color = slate900
            paint.isFakeBoldText = false
            paint.textSize = 5.0f
            // Right-aligned underscores at the edge serve as the signature line, with the caption
            // 9 points below.
            canvas.drawText("_______________________________", endX, footerSepY + 11f, paint)
            
            paint.isFakeBoldText = true
            paint.textSize = 5.2f
            canvas.drawText("Authorized Pharmacist / Signature & Seal", endX, footerSepY + 20f, paint)

            doc.finishPage(page)
        }

        // Reports go to a "reports" folder under the app cache, named with a timestamp to the
        // second. Two reports made in the same second share a name, and the later one replaces the
        // earlier.
        val dir = File(context.cacheDir, "reports")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val timestampFormatted = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fileName = "Schedule_H1_Register_$timestampFormatted.pdf"
        val file = File(dir, fileName)
        // Closes the document on both paths; a write failure returns null.
        try {
            FileOutputStream(file).use { fos ->
                doc.writeTo(fos)
            }
            doc.close()
            return file
        } catch (e: Exception) {
            e.printStackTrace()
            doc.close()
            return null
        }
    }

    private fun generateH1RegisterPdfA4(
        context: Context,
        entries: List<H1RegisterEntity>,
        company: CompanyEntity?,
        fromDate: Long?,
        toDate: Long?
    ): File? {
        // Same paging scheme as the A5 register: pages are built one at a time in the loop, each
        // with a fixed footer.
        val pdfDocument = PdfDocument()
        val paint = Paint().apply { isAntiAlias = true }
        
        // A4 Landscape: 842 x 595 points (approx 297x210 mm)
        val pageWidth = 842
        val pageHeight = 595
        
        // The table runs from x 28 to 814. Rows are 24 points tall, under a 22-point header.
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
        
        // dateFormat labels the dates in the table and the period; timeFormat stamps the print
        // time in each footer.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val timeFormat = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault())

        // Safe fallback values
        val tradeName = company?.tradeName?.ifBlank { company.businessName } ?: "PHARMACY MEDICAL STORE"
        val retailAddress = company?.address?.takeIf { it.isNotBlank() }
        val phone = company?.mobile?.takeIf { it.isNotBlank() }?.let { "Phone: $it" }
        val email = company?.email?.takeIf { it.isNotBlank() }?.let { "Email: $it" }
        val gstin = company?.gstin?.takeIf { it.isNotBlank() }?.let { "GSTIN: $it" }
        // Holds the PIN text, which goes after the state in the address line.
        val stateCode = company?.pinCode?.takeIf { it.isNotBlank() }?.let { "PIN: $it" }
        val drugLicense = company?.drugLicenseNumber?.takeIf { it.isNotBlank() }?.let { "D.L. No: $it" }
            ?: "D.L. No: As per State License"
            
        val contactDetailsStr = listOfNotNull(phone, email).joinToString("   |   ")
        // Joins the address, the state and the PIN with bullets, skipping missing parts.
        val addressStr = listOfNotNull(retailAddress, company?.state?.takeIf { it.isNotBlank() }, stateCode).joinToString(" • ")
        // The licence and the GSTIN are always both printed, each with its fallback text.
        val licenseGstinStr = "$drugLicense   |   ${gstin ?: "GSTIN: Unregistered"}"

        // Determine effective period label
        val periodLabel = if (fromDate != null && toDate != null) {
            "${dateFormat.format(Date(fromDate))} to ${dateFormat.format(Date(toDate))}"
        } else if (fromDate != null) {
            "From ${dateFormat.format(Date(fromDate))}"
        } else if (toDate != null) {
            "Up to ${dateFormat.format(Date(toDate))}"
        } else {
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
        
        // Forty entries leave 27 after page one, and ceil(27 / 17) = 2, giving three pages. Page
        // one's table ends at most at 90 + 22 + 13 × 24 = 424 and later ones at 40 + 22 + 17 × 24
        // = 470, both above the footer at 550.
        val totalPages = if (totalRows <= firstPageRows) {
            1
        } else {
            1 + ceil((totalRows - firstPageRows).toDouble() / subsequentPageRows).toInt()
        }

        var rowIndex = 0

        // Page numbers start at 1 and feed both PageInfo and the footer.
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
                // The badge is 260 points wide and ends at the right margin (x 554 to 814), from y
                // 30 to 80. Its three centred lines sit at 47, 58 and 72.
                val boxRight = pageWidth - tableMarginX
                val boxLeft = boxRight - boxWidth
                val boxBottom = 80f
                val boxTop = 30f
                val outRect = RectF(boxLeft, boxTop, boxRight, boxBottom)
                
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
                
                // Continuation pages put the table header at 40 instead of 90.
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
                // The header dividers use the same boundaries as the row dividers below, so the
                // grid lines join.
                canvas.drawLine(i, headerRowY, i, headerRowY + headerHeight, paint)
            }
            
            // Draw Table Header Text
            paint.style = Paint.Style.FILL
            paint.color = colorRed
            paint.textSize = 7.5f
            paint.isFakeBoldText = true
            paint.textAlign = Paint.Align.CENTER
            
            val hTextY = headerRowY + 14f
            // Centred headers sit at the midpoint of their column edges, for example Sr. at (28 +
            // 56) / 2 = 42. Text columns start 6 points right of their left edge.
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
            // The exclusive end index of this page's rows, capped at the total. With 20 entries,
            // page one prints entries 0–12 and page two 13–19.
            val rowsOnThisPage = min(rowIndex + pageLimit, totalRows)
            
            // With no entries, the single page shows a 40-point message box in place of rows.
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
                    // The tint uses the overall index, so the pattern continues across pages.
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
                    
                    // Single-line cells use a baseline 15 points into the row. Two-line cells put
                    // the main text 4 points above it and the secondary text 5 points below.
                    val centerY = rowTopY + 15f
                    
                    // Sr No
                    canvas.drawText("${i + 1}", (tableMarginX + columnBoundaries[0]) / 2f, centerY, paint)
                    
                    // Date
                    paint.isFakeBoldText = false
                    canvas.drawText(dateFormat.format(Date(entry.invoiceDate)), (columnBoundaries[0] + columnBoundaries[1]) / 2f, centerY, paint)
                    
                    // Bill No
                    paint.color = colorSlate900
                    paint.isFakeBoldText = true
                    // Bill numbers over 9 characters keep 8 plus ".."; a blank number prints
                    // "Direct".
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
                    // The drug name is in red bold, cut to 23 characters plus ".." when over 25.
                    // The composition below is cut to 26 plus ".." when over 28 and replaced by a
                    // generic label when blank.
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
                    // A batch over 11 characters keeps 9 plus ".."; a blank batch shows a dash.
                    val batch = if (entry.batchNumber.length > 11) entry.batchNumber.take(9) + ".." else entry.batchNumber.ifBlank { "—" }
                    canvas.drawText(batch, (columnBoundaries[4] + columnBoundaries[5]) / 2f, centerY, paint)
                    
                    // Column 7: Quantity
                    paint.isFakeBoldText = true
                    canvas.drawText("${entry.quantity}", (columnBoundaries[5] + columnBoundaries[6]) / 2f, centerY, paint)
                    
                    // Align left for Doctor and Rx
                    paint.textAlign = Paint.Align.LEFT
                    
                    // Column 8: Doctor (Prescriber)
                    paint.color = colorXlBlue700
                    // "Dr. " is prefixed before truncating, so the limit of 21 includes it. With
                    // no doctor, a self/OTC label is printed.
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
                    // The "Rx: " prefix counts toward the 16-character limit; blank numbers print
                    // an unnumbered label.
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
                    // A null prescription date is printed as same day rather than left empty.
                    val rxDate = if (prescriptionDate != null) "Dt: ${dateFormat.format(Date(prescriptionDate))}" else "Dt: Same Day"
                    canvas.drawText(rxDate, columnBoundaries[7] + 6f, centerY + 5f, paint)
                }
                // Moves the shared index to the first entry of the next page.
                rowIndex = rowsOnThisPage
            }

            // Draw outer table border
            paint.style = Paint.Style.STROKE
            paint.color = colorSlate200
            paint.strokeWidth = 1f
            // The frame ends at the last row, so a short final page has a short table.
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
            // The footer carries the time each page was drawn, formatted in the device locale.
            canvas.drawText("Generated by Acme Store Manager  •  Printed on ${timeFormat.format(Date())}  •  Valid legal record under Rule 65(9)", tableMarginX, footerY + 12f, paint)
            
            paint.textAlign = Paint.Align.CENTER
            paint.color = colorSlate900
            paint.isFakeBoldText = true
            canvas.drawText("Page $pageNum of $totalPages", pageWidth / 2f, footerY + 12f, paint)
            
            paint.textAlign = Paint.Align.RIGHT
            paint.color = colorSlate900
            paint.isFakeBoldText = false
            canvas.drawText("________________________________________", pageWidth - tableMarginX, footerY + 8f, paint)
            paint.isFakeBoldText = true
            canvas.drawText("Authorized Registered Pharmacist / Signature & Seal", pageWidth - tableMarginX, footerY + 19f, paint)

            pdfDocument.finishPage(page)
        }

        // Save the PDF File
        val reportDir = File(context.cacheDir, "reports")
        if (!reportDir.exists()) reportDir.mkdirs()
        
        // Same "reports" folder and timestamp name as the A5 register, so a report of either size
        // made in the same second replaces the other.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val file = File(reportDir, "Schedule_H1_Register_${timeStamp}.pdf")

        // Closes the document on both paths; a write failure returns null.
        return try {
            FileOutputStream(file).use { fos ->
                pdfDocument.writeTo(fos)
            }
            pdfDocument.close()
            file
        } catch (e: Exception) {
            e.printStackTrace()
            pdfDocument.close()
            null
        }
    }
}
