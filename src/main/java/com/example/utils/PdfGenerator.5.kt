package com.example.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import com.example.database.CompanyEntity
import com.example.database.DistributorOrderEntity
import com.example.database.OrderItemDetail
import com.example.database.SupplierEntity
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

/**
 * All drawing shares one Paint, so each block sets style, color, size, bold and alignment before
 * it draws, because settings left by the block before carry over.
 */
object PdfGenerator {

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
        // One-page A4 purchase order written to the cache "orders" folder; returns null if writing
        // fails. Both return paths close the document.
        val pdfDocument = PdfDocument()

        // A4 page size in portrait mode: 595 x 842 points
        val pageWidth = 595
        val pageHeight = 842
        val margin = 28f
        // 595 - 2 × 28 = 539 points of usable width; the right content edge is 567.
        val contentWidth = pageWidth - 2 * margin

        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        val page = pdfDocument.startPage(pageInfo)
        val canvas = page.canvas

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
        // The inner join yields "" when state and pin are both missing, and the filter drops it.
        // State "S" with pin "1" gives "address, S - 1".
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
        // Right-aligned banner: x from 405 to 567, y from 32 to 66.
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
        // drawText uses y as the baseline, so +4.5 lowers 13pt text to look centred in the box.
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
            // Addresses longer than 40 characters are cut to 38 plus "...", at most 41 characters.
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

        supplier?.mayaConnectId?.takeIf { it.isNotBlank() }?.let {
            canvas.drawText("Maya Connect ID: $it", margin + 8f, billY, paint)
        }

        // Order Details
        var infoY = currentY + 32f
        // orderDate is read as epoch milliseconds. Month names and the AM/PM marker follow the
        // device locale.
        val poDate = java.text.SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.getDefault()).format(java.util.Date(order.orderDate))
        // Resets alignment, color, bold and size on each call because the shared Paint may have
        // changed. Values start at a fixed offset of 90 from the divider.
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
        // Branch order matters: SYNCED with a reference must come before plain SYNCED. Any other
        // value, including null, shows LOCAL DRAFT.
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
        // Table top is 186 + 8 = 194.
        val itemTableTop = currentY
        val headerHeight = 20f
        val rowHeight = 22f

        // Column separator positions
        val col1 = margin + 28f
        val col2 = margin + 252f
        val col3 = margin + 317f
        val col4 = margin + 387f
        val col5 = margin + 457f
        // Right edge of the table, 567. Amounts are right-aligned 6 points inside it.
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
        canvas.drawText("ORDER QTY", col3 - 6f, currentY + 13.5f, paint)
        canvas.drawText("EST. RATE (₹)", col4 - 6f, currentY + 13.5f, paint)
        canvas.drawText("EST. AMOUNT (₹)", col7 - 6f, currentY + 13.5f, paint)

        paint.style = Paint.Style.STROKE
        paint.color = colorDarkSlate
        paint.strokeWidth = 0.8f
        canvas.drawRect(margin, currentY, margin + contentWidth, currentY + headerHeight, paint)

        currentY += headerHeight

        // Items Loop
        val summaryItems = items.take(16)
        summaryItems.forEachIndexed { index, item ->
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
            // Names over 42 characters become the first 40 plus an ellipsis.
            canvas.drawText(if (item.productName.length > 42) item.productName.take(40) + "…" else item.productName, margin + 34f, currentY + 14.5f, paint)

            paint.textAlign = Paint.Align.CENTER
            val schemeStr = item.scheme.takeIf { it.isNotBlank() } ?: "-"
            canvas.drawText(schemeStr, margin + 284.5f, currentY + 14.5f, paint)

            paint.textAlign = Paint.Align.RIGHT
            paint.isFakeBoldText = true
            canvas.drawText(item.orderedQuantity.toString(), col3 - 6f, currentY + 14.5f, paint)
            paint.isFakeBoldText = false
            // Decimal separator follows the device locale.
            canvas.drawText(String.format(Locale.getDefault(), "%.2f", item.estimatedRate), col4 - 6f, currentY + 14.5f, paint)
            paint.isFakeBoldText = true
            canvas.drawText(String.format(Locale.getDefault(), "%.2f", item.netAmount), col7 - 6f, currentY + 14.5f, paint)

            paint.style = Paint.Style.STROKE
            paint.color = colorLightBorder
            paint.strokeWidth = 0.5f
            canvas.drawLine(margin, currentY + rowHeight, margin + contentWidth, currentY + rowHeight, paint)

            currentY += rowHeight
        }

        // Padded area for visual consistency (Keeps table height uniform if short)
        val emptyRowCount = Math.max(0, 10 - summaryItems.size)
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
        // Column lines are drawn after the rows and padding, so they run from the header top down
        // to the final currentY.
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
        // The count and the quantity sum use every item, including any past the 16 drawn rows. The
        // amount comes from order.totalAmount, not from summing netAmount.
        canvas.drawText("TOTAL ORDER ESTIMATE (${items.size} ITEMS):", margin + 34f, currentY + 16f, paint)

        paint.textAlign = Paint.Align.RIGHT
        paint.color = colorTealIndigo
        val totalQtyRaw = items.sumOf { it.orderedQuantity }
        canvas.drawText("$totalQtyRaw", col3 - 6f, currentY + 16f, paint)

        paint.color = colorTealIndigo
        paint.textSize = 10.0f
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

        // Measured while bold and 8pt are still set, so the width matches the drawn label and the
        // amount starts right after it.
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

        // 28 + 539 × 0.58 ≈ 341, separating terms from remarks.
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
        // Blank remarks get a default line. Remarks are drawn on one line without wrapping.
        val remarksStr = order.remarks.takeIf { it.isNotBlank() } ?: "Standard order dispatch requested."
        canvas.drawText(remarksStr, mCol + 8f, currentY + 28f, paint)

        currentY += termsHeight + 12f

        // ================= 7. SIGN-OFF LINES =================
        paint.color = colorBlack
        paint.textSize = 7.5f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.CENTER

        val signW = 120f
        val signGap = 339f
        val signX1 = margin + 40f
        // Left line spans 68 to 188 and right line spans 407 to 527. Labels are centred under
        // each.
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
        // The footer sits at a fixed 824, regardless of where the content ends.
        canvas.drawText("*** GENERATED ELECTRONICALLY VIA PHARMAMANAGER POS ***", pageWidth / 2f, pageHeight - 18f, paint)

        // The page must be finished before writeTo, and the canvas is not used after this.
        pdfDocument.finishPage(page)

        // Creates the folder on first use.
        val ordersDir = File(context.cacheDir, "orders")
        if (!ordersDir.exists()) {
            ordersDir.mkdirs()
        }
        // Any character other than letters, digits, "_" or "-" becomes "_", so "A/12 B" gives
        // "PO_A_12_B.pdf". An order number that maps to an existing name overwrites that file.
        val safeOrderNum = order.orderNumber.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        val file = File(ordersDir, "PO_${safeOrderNum}.pdf")

        // Any exception while writing is printed and gives null instead of a file.
        return try {
            val fos = FileOutputStream(file)
            pdfDocument.writeTo(fos)
            pdfDocument.close()
            file
        } catch (e: Exception) {
            e.printStackTrace()
            pdfDocument.close()
            null
        }
    }
}
