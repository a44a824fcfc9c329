/*
 * Holds the route strings that name each navigation destination. Plain constants are fixed
 * destinations, while constants with a braced segment such as {tab} or {productId} are patterns
 * for registering a destination that takes an argument. The helper functions fill that segment to
 * build the concrete route to navigate to, so each helper must keep its pattern's prefix or the
 * built route matches no destination.
 */
package com.example.ui.navigation

object Routes {
    const val SPLASH = "splash"
    const val LOGIN = "login"
    const val DASHBOARD = "dashboard"
    const val SYNC_STATUS = "sync_status"
    const val COMPANY_SETUP = "company_setup"
    const val PRODUCT_LIST = "product_list"
    const val CUSTOMER_LIST = "customer_list"
    const val SUPPLIER_LIST = "supplier_list"
    /**
     * Pattern registered with a tab argument; partyMaster builds matching concrete routes.
     */
    const val PARTY_MASTER = "party_master/{tab}"
    
    /**
     * With no argument the default yields "party_master/0"; partyMaster(2) yields
     * "party_master/2".
     */
    fun partyMaster(tab: Int = 0) = "party_master/$tab"
    const val CREATE_ORDER = "create_order"
    const val ANALYTICS = "analytics"
    const val DOCTOR_LIST = "doctor_list"
    const val SETTINGS = "settings"
    const val PURCHASE_ENTRY = "purchase_entry"
    const val STOCK_SUMMARY = "stock_summary"
    const val STOCK_MOVEMENTS = "stock_movements"
    const val SALES_ENTRY = "sales_entry"
    const val ADD_OPENING_STOCK = "add_opening_stock/{productId}"
    const val H1_REGISTER = "h1_register"
    const val CUSTOMER_KHATA = "customer_khata/{customerId}"

    /**
     * customerKhata("c1") yields "customer_khata/c1", which CUSTOMER_KHATA matches with customerId
     * set to c1.
     */
    fun customerKhata(customerId: String) = "customer_khata/$customerId"
    const val EXPIRY_REPORT = "expiry_report"
    const val SHORTAGE_LIST = "shortage_list"
    const val PURCHASE_EDIT = "purchase_edit/{invoiceId}"
    const val PURCHASE_LIST = "purchase_list"
    const val SALES_LIST = "sales_list"
    const val SALES_EDIT = "sales_edit/{invoiceId}"

    /**
     * salesEdit("42") yields "sales_edit/42", which SALES_EDIT matches with invoiceId set to 42.
     */
    fun salesEdit(invoiceId: String) = "sales_edit/$invoiceId"
    const val BATCH_STOCK = "batch_stock/{productId}"
    const val DISTRIBUTOR_ORDERS = "distributor_orders"
    const val INWARD_VERIFICATION = "inward_verification/{orderId}"
    const val REPORTS_DASHBOARD = "reports_dashboard"
    const val FINANCIAL_REPORTS = "financial_reports"
    const val SALES_RETURN_ENTRY = "sales_return_entry"
    const val SALES_RETURN_LIST = "sales_return_list"
    const val PURCHASE_RETURN_ENTRY = "purchase_return_entry"
    const val PURCHASE_RETURN_LIST = "purchase_return_list"
}
