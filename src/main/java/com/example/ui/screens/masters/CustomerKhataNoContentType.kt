package com.example.ui.screens.masters

// Default content type for ledger list items: none
object CustomerKhataNoContentType : (Any?) -> Nothing? {
    /**
     * Always null whatever the item, so no item gets a distinct content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
