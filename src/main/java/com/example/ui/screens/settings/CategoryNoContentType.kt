/*
 * Content-type function that returns null for every category passed in.
 */
package com.example.ui.screens.settings

import com.example.database.CategoryEntity

internal object CategoryNoContentType : (CategoryEntity) -> Any? {
    override fun invoke(item: CategoryEntity): Any? = null
}
