/*
 * Key function that returns null for every item, whatever its value.
 */
package com.example.ui.screens.settings

object UnitListDefaultKey : Function1<Any?, Nothing?> {

    public override fun invoke(item: Any?): Nothing? {
        return null
    }
}
