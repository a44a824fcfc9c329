/*
 * A key function that returns null for every item it receives.
 */
package com.example.ui.screens.reports

object H1RegisterDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
