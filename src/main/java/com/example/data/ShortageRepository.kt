/*
 * Wraps a shortage DAO to expose shortage and customer-demand streams, pass demand edits through,
 * and build WhatsApp message text. The read properties are getters, so each access returns
 * whatever Flow the DAO gives at that moment. Writes are suspend calls that go straight to the
 * DAO, and only additions are validated first. The two formatters only build strings and fall back
 * to a default store name when the company name is blank.
 */
package com.example.data

import com.example.database.AutoShortageItem
import com.example.database.CompanyDao
import com.example.database.CustomerDemandEntity
import com.example.database.ShortageDao
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.Flow

class ShortageRepository(
    private val shortageDao: ShortageDao,
    private val companyDao: CompanyDao
) {
    // 1. Auto Shortage Queries
    val autoShortageItems: Flow<List<AutoShortageItem>> get() = shortageDao.getAutoShortageItems()

    // 2. Customer Demand Queries
    val allCustomerDemands: Flow<List<CustomerDemandEntity>> get() = shortageDao.getAllCustomerDemands()

    // 3. Customer Demand Operations
    suspend fun addCustomerDemand(demand: CustomerDemandEntity) {
        // Checks run before the insert, so a whitespace-only name or a quantity of zero or less
        // throws IllegalArgumentException and nothing is written.
        if (demand.itemName.isBlank()) {
            throw IllegalArgumentException("Item name cannot be empty")
        }
        if (demand.quantity <= 0) {
            throw IllegalArgumentException("Quantity must be greater than 0")
        }
        shortageDao.insertCustomerDemand(demand)
    }

    suspend fun updateCustomerDemand(demand: CustomerDemandEntity) {
        shortageDao.updateCustomerDemand(demand)
    }

    suspend fun updateDemandStatus(id: String, status: String) {
        shortageDao.updateDemandStatus(id, status)
    }

    suspend fun deleteCustomerDemand(id: String) {
        shortageDao.deleteCustomerDemand(id)
    }

    // WhatsApp Message Formatters
    fun formatSupplierWhatsAppOrder(
        companyName: String, 
        supplierName: String?, 
        items: List<Pair<AutoShortageItem, Int>> // shortage item and selected qty
    ): String {
        // Uses the device's default locale at call time, so month and AM/PM text follow the device
        // language.
        val date = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(Date())
        val sb = StringBuilder()
        sb.append("📋 *PURCHASE SHORTAGE ORDER*\n")
        if (!supplierName.isNullOrBlank()) {
            sb.append("*To:* $supplierName\n")
        }
        sb.append("*From:* ${companyName.ifBlank { "Sample Pharmacy" }}\n")
        sb.append("*Date:* $date\n")
        sb.append("------------------------------------\n")
        // Numbering is 1-based. For example, index 0 with pack size "10 tabs" and qty 3 gives "1.
        // *Name* (10 tabs) : *3 units*".
        items.forEachIndexed { index, pair ->
            val item = pair.first
            val qty = pair.second
            val packSizeStr = if (item.packSize.isNotBlank()) " (${item.packSize})" else ""
            sb.append("${index + 1}. *${item.productName}*$packSizeStr : *$qty units*\n")
        }
        sb.append("------------------------------------\n")
        // This counts list entries, not the sum of the selected quantities.
        sb.append("*Total Items:* ${items.size}\n")
        sb.append("Kripya jald dispatch / supply karein. Dhanyawad!")
        return sb.toString()
    }

    fun formatCustomerArrivalWhatsAppMessage(companyName: String, demand: CustomerDemandEntity): String {
        val storeName = companyName.ifBlank { "Sample Pharmacy" }
        // trimIndent removes the shared indentation and the blank first and last lines. The
        // greeting line switches to the generic form when customerName is blank.
        return """
            ${if (demand.customerName.isNotBlank()) "Namaste ${demand.customerName} Ji," else "Namaste Ji,"}
            
            Aapne jo dawai *${demand.itemName}* (${demand.quantity} units) mangwayi thi, wo hamare medical store *$storeName* par aa gayi hai.
            
            Kripya dukan par aakar apni dawai prapt kar lein.
            
            Dhanyawad!
            *$storeName*
        """.trimIndent()
    }
}
