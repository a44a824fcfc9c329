package com.example.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import com.example.database.CompanyEntity
import com.example.database.DistributorOrderEntity
import com.example.database.OrderItemDetail
import com.example.database.SupplierEntity
import java.io.File
import kotlin.jvm.internal.Ref

class PdfGenerator {

    fun generatePurchaseOrderPdf(
        context: Context,
        order: DistributorOrderEntity,
        distributorName: String,
        supplier: SupplierEntity? = null,
        items: List<OrderItemDetail>,
        company: CompanyEntity? = null,
        paperSize: PdfPaperSize = PdfPaperSize.A4
    ): File {
        // Only A5 uses the A5 layout; every other paper size falls through to A4.
        return if (paperSize == PdfPaperSize.A5) {
            generatePurchaseOrderPdfA5(context, order, distributorName, supplier, items, company)
        } else {
            generatePurchaseOrderPdfA4(context, order, distributorName, supplier, items, company)
        }
    }

    companion object {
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
            // The same paint is reused by every row, so each attribute is set here instead of
            // trusting what the previous row left.
            paint.isFakeBoldText = false
            paint.textSize = 5.8f
            canvas.drawText(leftText, boxX + 5f, tY.element, paint)
            // Right value
            paint.textAlign = Paint.Align.RIGHT
            paint.color = if (bold) primary else valueColor
            paint.isFakeBoldText = bold
            // Right alignment pins each value's end 5 units inside the margin, so values line up.
            canvas.drawText(rightText, totalsRightMargin - 5f, tY.element, paint)
            // tY is a shared FloatRef, so this advance carries over to the caller's next row; rows
            // sit 9 units apart against 5.8 text.
            tY.element += 9f
        }
    }
}
