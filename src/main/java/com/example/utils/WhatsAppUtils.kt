/*
 * Builds Hinglish WhatsApp texts for a shop: a payment reminder, a ledger statement and a sales
 * bill. It also sends text or a PDF to WhatsApp. Each sender first tries an intent locked to the
 * package com.whatsapp. If that throws, it retries without the package lock, through a
 * browser-style URL or a system chooser, and shows a Toast only when the retry also fails. The
 * builder methods just assemble strings and keep no state between calls.
 */
package com.example.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.core.content.FileProvider
import com.example.database.CustomerLedgerEntity
import com.example.database.SalesItemWithProduct
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object WhatsAppUtils {

    /**
     * Strips every non-digit, then adds the 91 prefix where needed: "98765 43210" becomes
     * "919876543210", and "09876543210" drops the 0 to give the same result. Any other run longer
     * than ten digits is returned unchanged. Fewer than ten digits gives "", which sends the
     * caller down the no-number path.
     */
    fun cleanMobileNumber(raw: String): String {
        val digits = raw.filter { it.isDigit() }
        return when {
            digits.length == 10 -> "91$digits"
            digits.length == 11 && digits.startsWith("0") -> "91${digits.substring(1)}"
            digits.length == 12 && digits.startsWith("91") -> digits
            digits.length > 10 -> digits
            else -> ""
        }
    }

    fun sendWhatsAppMessage(context: Context, mobile: String, message: String) {
        val cleanNum = cleanMobileNumber(mobile)
        try {
            if (cleanNum.isNotBlank()) {
                // Uri.encode percent-encodes the message so newlines, emoji and '&' stay inside
                // the text parameter instead of breaking the query string.
                val url = "https://api.whatsapp.com/send?phone=$cleanNum&text=" + Uri.encode(message)
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                    // Locking the intent to WhatsApp makes startActivity throw when the app is
                    // missing, and that exception is what triggers the fallback below.
                    setPackage("com.whatsapp")
                }
                context.startActivity(intent)
            } else {
                // With no usable number, only the text is shared, so the user picks the chat
                // inside WhatsApp.
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, message)
                    setPackage("com.whatsapp")
                }
                context.startActivity(intent)
            }
        } catch (e: Exception) {
            try {
                if (cleanNum.isNotBlank()) {
                    val url = "https://api.whatsapp.com/send?phone=$cleanNum&text=" + Uri.encode(message)
                    // The same URL without a package lets any handler open it, such as a browser
                    // that forwards to WhatsApp Web.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } else {
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, message)
                    }
                    context.startActivity(Intent.createChooser(intent, "Share message via"))
                }
            } catch (ex: Exception) {
                // Reached only when both attempts fail; the Toast appends the exception's
                // localized message.
                Toast.makeText(context, "WhatsApp open nahi ho saka: ${ex.localizedMessage}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun buildUdharReminderMessage(
        customerName: String,
        balance: Double,
        storeName: String,
        storeMobile: String = "",
        upiId: String = ""
    ): String {
        // "%.2f" uses the default locale, so 1234.5 becomes "1234.50", or "1234,50" under a locale
        // that uses a decimal comma.
        val balText = "%.2f".format(balance)
        val sb = StringBuilder()
        sb.append("Namaste *$customerName* ji 🙏").append("\n\n")
        sb.append("Aapka *$storeName* par kul baaki (pending udhar): *₹$balText* hai.")
            .append("\nKripya samay par bhugtan karke sahyog karein.\n")
        
        // A UPI ID takes precedence over the store mobile; if both are blank, no payment line is
        // written.
        if (upiId.isNotBlank()) {
            sb.append("\n📲 *UPI ID for Payment:* `$upiId`").append("\n")
        } else if (storeMobile.isNotBlank()) {
            sb.append("\n📲 *GPay / PhonePe / Paytm:* $storeMobile").append("\n")
        }
        
        sb.append("\nKisi bhi query ke liye sampark karein.\nDhanyawad! 💐\n")
        sb.append("*$storeName*").append("\n")
        return sb.toString()
    }

    fun buildKhataStatementMessage(
        customerName: String,
        storeName: String,
        balance: Double,
        entries: List<CustomerLedgerEntity>
    ): String {
        // Dates print as day/month/year in the default locale, and entry.date is read as epoch
        // milliseconds.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val balText = "%.2f".format(balance)
        val sb = StringBuilder()
        sb.append("📋 *UDHAR KHATA STATEMENT*").append("\n")
        sb.append("━━━━━━━━━━━━━━━━━━━").append("\n")
        sb.append("🏪 Dukaan: *$storeName*").append("\n")
        sb.append("👤 Grahak: *$customerName*").append("\n")
        sb.append("💰 Kul Baaki: *₹$balText*").append("\n")
        sb.append("━━━━━━━━━━━━━━━━━━━").append("\n")
        sb.append("*Haal ke Transactions:*").append("\n")

        // Takes the last ten list items and reverses them, so with 15 entries it shows items 15
        // down to 6; if the list is oldest-first, the newest appears first.
        val recentEntries = entries.takeLast(10).reversed()
        if (recentEntries.isEmpty()) {
            sb.append("Koi transaction nahi mila.").append("\n")
        } else {
            recentEntries.forEach { entry ->
                val dateStr = dateFormat.format(Date(entry.date))
                // Debit is tested before credit, so an entry with both shows only the debit, and
                // an entry with neither prints no line. The "no transaction" text appears only
                // when the list itself is empty.
                if (entry.debit > 0) {
                    val typeLabel = entry.type
                    val debAmount = "%.2f".format(entry.debit)
                    sb.append("🔴 $dateStr [$typeLabel]: +₹$debAmount (Udhar)").append("\n")
                } else if (entry.credit > 0) {
                    val typeLabel = entry.type
                    val credAmount = "%.2f".format(entry.credit)
                    sb.append("🟢 $dateStr [$typeLabel]: -₹$credAmount (Jama)").append("\n")
                }
            }
        }

        sb.append("━━━━━━━━━━━━━━━━━━━").append("\n")
        sb.append("Kripya apna hisaab check karein.\nDhanyawad! 🙏\n")
        return sb.toString()
    }

    fun buildSalesInvoiceWhatsAppMessage(
        storeName: String,
        storeAddress: String = "",
        storeGstin: String = "",
        invoiceNumber: String,
        invoiceDate: Long,
        customerName: String,
        items: List<SalesItemWithProduct>,
        netAmount: Double,
        paymentMode: String
    ): String {
        // "hh:mm a" gives a 12-hour time with an AM/PM marker.
        val dateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.getDefault())
        val sb = StringBuilder()
        sb.append("🧾 *TAX INVOICE / DIGITAL BILL*").append("\n")
        sb.append("🏪 *$storeName*").append("\n")
        if (storeAddress.isNotBlank()) {
            sb.append(storeAddress).append("\n")
        }
        if (storeGstin.isNotBlank()) {
            sb.append("GSTIN: $storeGstin").append("\n")
        }
        sb.append("━━━━━━━━━━━━━━━━━━━").append("\n")
        sb.append("Bill No: *$invoiceNumber*").append("\n")
        sb.append("Date: ${dateFormat.format(Date(invoiceDate))}").append("\n")
        sb.append("Customer: *$customerName*").append("\n")
        sb.append("Payment Mode: *$paymentMode*").append("\n")
        sb.append("━━━━━━━━━━━━━━━━━━━").append("\n")
        sb.append("*ITEMS:*").append("\n")

        // Items are numbered from 1, and each line prints the item's own quantity, rate and net
        // amount.
        items.forEachIndexed { index, item ->
            sb.append("${index + 1}. ${item.productName}").append("\n")
            sb.append("   Qty: ${item.quantity} x ₹${"%.2f".format(item.salesRate)} = ₹${"%.2f".format(item.netAmount)}")
                .append("\n")
        }

        sb.append("━━━━━━━━━━━━━━━━━━━").append("\n")
        // The total is the netAmount argument, not a sum of the item lines, so the two can differ
        // if the caller passes mismatched values.
        sb.append("💰 *TOTAL NET AMOUNT: ₹${"%.2f".format(netAmount)}*").append("\n")
        sb.append("━━━━━━━━━━━━━━━━━━━").append("\n")
        sb.append("Dhanyawad! Phir Padhaariye! 🙏\n")

        return sb.toString()
    }

    fun sendWhatsAppPdf(
        context: Context,
        pdfFile: File,
        message: String = "",
        mobile: String = ""
    ) {
        // A missing file stops here with a Toast, before any intent is built.
        if (!pdfFile.exists()) {
            Toast.makeText(context, "PDF file not found", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            // The authority is the package name plus ".provider". If getUriForFile throws here,
            // the fallback repeats the same call, so that failure ends in the Toast.
            val fileUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                pdfFile
            )

            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "application/pdf"
                putExtra(Intent.EXTRA_STREAM, fileUri)
                // The message is attached as a caption only when it is non-blank.
                if (message.isNotBlank()) {
                    putExtra(Intent.EXTRA_TEXT, message)
                }
                // Grants the receiving app read access to the content URI; without it, the
                // recipient cannot open the PDF.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                setPackage("com.whatsapp")
            }
            context.startActivity(shareIntent)
        } catch (e: Exception) {
            // Fallback to general sharing options if WhatsApp app isn't installed / available
            try {
                val fileUri = FileProvider.getUriForFile(
                    context,
                    "${context.packageName}.provider",
                    pdfFile
                )
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "application/pdf"
                    putExtra(Intent.EXTRA_STREAM, fileUri)
                    if (message.isNotBlank()) {
                        putExtra(Intent.EXTRA_TEXT, message)
                    }
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                // The chooser lets any app that accepts application/pdf receive the file.
                context.startActivity(Intent.createChooser(shareIntent, "Share PDF via WhatsApp / Apps"))
            } catch (ex: Exception) {
                Toast.makeText(context, "Cannot share PDF: ${ex.localizedMessage}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
