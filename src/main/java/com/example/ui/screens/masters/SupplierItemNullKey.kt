package com.example.ui.screens.masters

// Default content type for supplier list items: always null.
object SupplierItemNullKey : Function1<Any?, Void?> {
    /**
     * Void? admits only null, so all items get the same content type.
     */
    public override fun invoke(item: Any?): Void? = null
}
