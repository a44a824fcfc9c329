/*
 * A key lambda that ignores its item and always returns null; wrapped by
 * SupplierOutstandingKeyFunction, every index yields null.
 */
package com.example.ui.screens.reports

object SupplierOutstandingNoKeyFunction : (Any?) -> Any?
{
    override fun invoke(item: Any?): Any?
    {
        return null
    }
}
