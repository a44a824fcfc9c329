package com.example.utils

import android.content.Context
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
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PdfGenerator {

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
        val pdfDocument = PdfDocument()
        // Width 595 and height 420 are in PDF points (1/72 inch), giving a landscape page.
        val pageWidth = 595 // A5 Width in points
        val pageHeight = 420 // A5 Height in points
        val pageInfo = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, 1).create()
        val page = pdfDocument.startPage(pageInfo)
        val canvas = page.canvas
        // One Paint is shared by every drawing call, and style, color, size, bold and alignment
        // all carry over. Each block therefore sets every property it relies on before drawing.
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
        // Drops cityStr when both state and pin are missing, so the joined address has no trailing
        // ", ".
        val bFullAddress = listOfNotNull(bAddr, cityStr).filter { it.isNotBlank() }.joinToString(", ")

        val bContact = company?.mobile?.takeIf { it.isNotBlank() }?.let { "Mob: $it" }
        val bEmail = company?.email?.takeIf { it.isNotBlank() }?.let { "Email: $it" }
        val bPhoneEmail = listOfNotNull(bContact, bEmail).joinToString(" | ")

        // The GSTIN part is always present, falling back to "Unregistered"; the licence part is
        // optional.
        val bGst = company?.gstin?.takeIf { it.isNotBlank() }?.let { "GSTIN: $it" } ?: "GSTIN: Unregistered"
        val bLic = company?.drugLicenseNumber?.takeIf { it.isNotBlank() }?.let { "D.L. No: $it" }
        val bDrugGst = listOfNotNull(bGst, bLic).joinToString("   |   ")

        // 1 & 2. EXQUISITE BRAND HEADER & PO TITLE BADGE
        paint.color = colorAccent
        paint.textSize = 13.5f
        paint.isFakeBoldText = true
        paint.textAlign = Paint.Align.LEFT
        canvas.drawText(bName.uppercase(Locale.getDefault()), margin, currentY + 2f, paint)

        paint.isFakeBoldText = true
        paint.color = colorTextPrimary
        paint.textSize = 6.8f
        canvas.drawText(bDrugGst, margin, currentY + 12f, paint)

        paint.color = colorTextSecondary
        paint.textSize = 6.2f
        paint.isFakeBoldText = false
        // Addresses over 55 characters are cut to 53 plus an ellipsis, keeping the header line
        // clear of the seal that starts at x = 440.
        val compactBAddr = if (bFullAddress.isNotBlank()) (if (bFullAddress.length > 55) bFullAddress.take(53) + "…" else bFullAddress) else null
        val headerDetails = listOfNotNull(compactBAddr, bPhoneEmail.takeIf { it.isNotBlank() }).joinToString("  •  ")
        if (headerDetails.isNotBlank()) {
            canvas.drawText(headerDetails, margin, currentY + 21f, paint)
        }

        // RIGHT: Bold teal purchase order Seal
        val sealWidth = 137f
        val sealHeight = 22f
        // With a 595pt page, 18pt margin and 137pt seal, sealX = 440 and sealY = 10. The seal
        // therefore spans y 10..32, starting above the brand baseline.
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

        currentY += 27f

        // 3. DUAL VENDOR & PO METADATA SECTION
        val dualCardH = 33f
        paint.style = Paint.Style.STROKE
        paint.color = colorBorder
        paint.strokeWidth = 0.7f
        
        // Outer card with a divider between vendor and PO details
        canvas.drawRect(margin, currentY, pageWidth - margin, currentY + dualCardH, paint)
        // The divider sits at x = 295, near the page centre. Both card labels are inset 6pt from
        // their left edges, at 24 (18 + 6) and 301 (295 + 6).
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
        // Falls back to a fixed caption when the supplier is null or has no phone, contact, GST or
        // licence.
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

        // The ERP reference is shown only when the order is synced and the reference is non-blank;
        // otherwise the stored status is printed as is.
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

        // This leaves currentY at 84 (20 + 27 + 33 + 4). The column dividers and outer table
        // border below hard-code 84 as the table top, so changing any header height or gap here
        // means updating those numbers too.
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

        // 5. LINE ITEMS GRID (Height: 14 points per item, max 10 items)
        val rowH = 14f
        val maxItemsPerPage = 10
        // Only the first ten items are drawn (98 + 10 × 14 = 238, just above 246). The summary
        // panel still counts every item and sums every quantity, and the totals use
        // order.totalAmount.
        for ((index, itm) in items.take(maxItemsPerPage).withIndex()) {
            // Every second row is shaded; it is filled before its text so the text is painted over
            // it.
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
            // Names over 38 characters are cut to 36 plus an ellipsis so they stay left of the
            // divider at +257.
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
            // The default locale decides the decimal separator, so some locales print a comma.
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
        // Divider x offsets match the header text anchors. "#" is centred at +11 (half of 22), the
        // description starts at +26, and "PACK / SCHEME" is centred at +297 (midway between 257
        // and 337). Quantity and rate are right-aligned 4pt inside the 397 and 472 lines.
        canvas.drawLine(margin + 22f, 84f, margin + 22f, 246f, paint)
        canvas.drawLine(margin + 257f, 84f, margin + 257f, 246f, paint)
        canvas.drawLine(margin + 337f, 84f, margin + 337f, 246f, paint)
        canvas.drawLine(margin + 397f, 84f, margin + 397f, 246f, paint)
        canvas.drawLine(margin + 472f, 84f, margin + 472f, 246f, paint)

        paint.color = colorTableBorder
        paint.strokeWidth = 0.8f
        // The outer border is drawn after the shading and row lines so its darker stroke stays on
        // top.
        canvas.drawRect(margin, 84f, margin + colW, 246f, paint)

        currentY = 250f

        // 6. PURCHASE BOX, DISPATCH REQUIREMENTS & FINANCIAL PANELS
        val panelH = 112f
        val panelGap = 6f
        val panel1W = 212f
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
        // The 45-character cut includes the "Remarks: " prefix and adds no ellipsis.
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
        // Words are built from order.totalAmount, not from the item net amounts. Text over 40
        // characters is cut to 38 plus an ellipsis.
        val words = NumberToWordsConverter.convert(order.totalAmount)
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

        // currentY becomes 388 (250 + 138). Signature captions sit at 397 and 405, and the
        // disclaimer baseline is at 414, 6pt above the page bottom.
        currentY += 138f

        // 7. DUAL SIGNATORY BLOCKS
        // Left Sign: Inventory
        paint.style = Paint.Style.STROKE
        paint.color = colorTextPrimary
        paint.strokeWidth = 0.6f
        // The lines span 75..165 and 455..545, whose midpoints 120 and 500 are the x positions of
        // the centred captions.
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

        // Every character other than ASCII letters, digits, '_' or '-' becomes '_', so "PO/24.7"
        // gives "PO_24_7.pdf". Distinct numbers such as "A/1" and "A.1" map to the same file, and
        // a later write replaces the earlier file.
        val cleanOrderNo = order.orderNumber.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        val pdfFile = File(ordersDir, "PO_$cleanOrderNo.pdf")
        // If the cache folder could not be created, opening the stream throws inside this try. The
        // document is closed on both paths, and failure is reported as a null return.
        try {
            pdfDocument.writeTo(FileOutputStream(pdfFile))
            pdfDocument.close()
            return pdfFile
        } catch (e: Exception) {
            e.printStackTrace()
            pdfDocument.close()
            return null
        }
    }
}
