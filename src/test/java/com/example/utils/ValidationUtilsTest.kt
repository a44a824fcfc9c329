/*
 * Checks ValidationUtils and IndianStates against fixed GSTIN, phone and email strings, each
 * asserted valid or invalid, under Robolectric with a plain Application.
 */
package com.example.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ValidationUtilsTest {
    @Test fun gstinChecksumAndState() {
        // Lowercase letters and surrounding spaces are accepted.
        assertTrue(ValidationUtils.isValidGSTIN(" 27aapfu0939f1zv "))
        // Differs from the valid GSTIN only in its last character.
        assertFalse(ValidationUtils.isValidGSTIN("27AAPFU0939F1ZW"))
        assertFalse(ValidationUtils.isValidGSTIN("99AAPFU0939F1ZV"))
        assertEquals("Maharashtra", IndianStates.getStateFromGstin("27AAPFU0939F1ZV"))
        assertNull(IndianStates.getStateFromGstin("2"))
        // ALL must already be in sorted order.
        assertEquals(IndianStates.ALL.sorted(), IndianStates.ALL)
    }

    @Test fun phoneAndEmail() {
        assertTrue(ValidationUtils.isValidPhone("9876543210"))
        // Ten characters, but one of them is a space.
        assertFalse(ValidationUtils.isValidPhone("98765 4321"))
        assertTrue(ValidationUtils.isValidEmail("store@example.in"))
        assertFalse(ValidationUtils.isValidEmail("store@"))
    }
}
