/*
 * A content-type function that returns null for every item it is given.
 */
package com.example.ui.screens.reports

internal object ExpiryReportNoContentType : Function1<Any?, Nothing?> {
    public override operator fun invoke(item: Any?): Nothing? = null
}
