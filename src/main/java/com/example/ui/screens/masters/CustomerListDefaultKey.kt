package com.example.ui.screens.masters

// Default content type for list items: every item maps to null.
internal object CustomerListDefaultKey : Function1<Any?, Any?> {
    /**
     * Returning null for every item puts all items in one shared content type, so Compose may
     * reuse any item's composition for any other.
     */
    override fun invoke(item: Any?): Any? = null
}
