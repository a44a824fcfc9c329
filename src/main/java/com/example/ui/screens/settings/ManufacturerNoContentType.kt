/*
 * Content-type function that returns null for every manufacturer passed in.
 */
package com.example.ui.screens.settings

import com.example.database.ManufacturerEntity

internal object ManufacturerNoContentType : (ManufacturerEntity) -> Any? {
    override fun invoke(item: ManufacturerEntity): Any? = null
}
