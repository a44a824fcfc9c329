/*
 * Checks the plain helpers without a Robolectric runner: GST line and invoice totals with a bill
 * discount spread over lines, amounts in Indian-system words, PIN hashing with its legacy stored
 * formats, key-by-key expiry typing and the MayaConnectId formats.
 */
package com.example.utils

import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UtilsTest {
    private fun line(qty: Int, rate: Double, disc: Double, gst: Double, inclusive: Boolean = false) =
        GstAccountingCalculator.Line(qty, rate, disc, gst, inclusive)

    @Test fun gstLineAndInvoiceTotals() {
        // 2 x 100 = 200, less 10% = 20, gives 180 taxable, and 12% tax is 21.60, for a total of
        // 201.60.
        val exclusive = GstAccountingCalculator.calculateLine(line(2, 100.0, 10.0, 12.0))
        assertEquals(GstAccountingCalculator.LineTotal(200.0, 20.0, 180.0, 21.6, 201.6), exclusive)
        // An inclusive 118 at 18% splits as 118 / 1.18 = 100 taxable and 18 tax.
        val inclusive = GstAccountingCalculator.calculateLine(line(1, 118.0, 0.0, 18.0, inclusive = true))
        assertEquals(GstAccountingCalculator.LineTotal(118.0, 0.0, 100.0, 18.0, 118.0), inclusive)

        val lines = listOf(line(2, 100.0, 10.0, 12.0), line(1, 118.0, 0.0, 18.0, inclusive = true))
        val plain = GstAccountingCalculator.calculateInvoice(lines)
        // Taxable 180 + 100 = 280 with tax 39.60 sums to 319.60, rounded up by 0.40 to 320.
        assertEquals(GstAccountingCalculator.InvoiceTotal(280.0, 20.0, 39.6, 0.4, 320.0), plain)
        // a bill discount of 28 is spread 18 + 10 by taxable share, tax re-extracted from the inclusive line
        val discounted = GstAccountingCalculator.calculateInvoice(lines, billDiscount = 28.0)
        // The exclusive line keeps 162 taxable with 19.44 tax; the inclusive line's 108 / 1.18
        // gives 91.53 taxable and 16.47 tax; discounts total 20 + 28 = 48, and 289.44 rounds down
        // by 0.44.
        assertEquals(GstAccountingCalculator.InvoiceTotal(253.53, 48.0, 35.91, -0.44, 289.0), discounted)
    }

    @Test(expected = IllegalArgumentException::class)
    fun billDiscountOverTaxableRefused() {
        // 60 exceeds the only line's taxable amount of 50.
        GstAccountingCalculator.calculateInvoice(listOf(line(1, 50.0, 0.0, 5.0)), billDiscount = 60.0)
    }

    @Test fun amountInIndianWords() {
        // Grouped as crore, lakh and thousand: 1,23,45,678, with the .5 read as fifty paise.
        assertEquals(
            "Rupees One Crore Twenty Three Lakh Forty Five Thousand Six Hundred and Seventy Eight and Fifty Paise Only",
            NumberToWordsConverter.convert(12345678.5)
        )
        assertEquals("Rupees Zero and Five Paise Only", NumberToWordsConverter.convert(0.05))
        assertEquals("Rupees Zero Only", NumberToWordsConverter.convert(0.0))
    }

    @Test fun pinHashVerifyAndLegacyUpgrade() {
        val stored = PinSecurityUtil.hashPin("4821")
        assertTrue(stored.startsWith("PBKDF2$210000$"))
        assertTrue(PinSecurityUtil.verifyPin("4821", stored))
        assertFalse(PinSecurityUtil.verifyPin("4822", stored))
        assertFalse(PinSecurityUtil.needsUpgrade(stored))
        // Changing the iteration count in the stored string makes verification fail, so the count
        // is read from the stored string.
        assertFalse(PinSecurityUtil.verifyPin("4821", stored.replace("210000", "1000")))

        // The legacy form is the hex SHA-256 of the salt followed by the PIN, stored as
        // SHA256$salt$hex; it verifies but needs an upgrade, as does a PIN stored as plain text.
        val legacyHash = MessageDigest.getInstance("SHA-256").digest("salt4821".toByteArray())
            .joinToString("") { "%02x".format(it) }
        val legacy = "SHA256\$salt\$$legacyHash"
        assertTrue(PinSecurityUtil.verifyPin("4821", legacy))
        assertTrue(PinSecurityUtil.needsUpgrade(legacy))
        assertTrue(PinSecurityUtil.verifyPin("4821", "4821"))
        assertTrue(PinSecurityUtil.needsUpgrade("4821"))
        // The software derivation must give the same bytes as the platform PBKDF2WithHmacSHA256
        // with a 256-bit key for the same inputs.
        assertEquals(
            PinSecurityUtil.deriveSoftware("4821", ByteArray(16), 100_000).toList(),
            javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(javax.crypto.spec.PBEKeySpec("4821".toCharArray(), ByteArray(16), 100_000, 256))
                .encoded.toList()
        )
    }

    @Test fun expiryTypedKeyByKeyKeepsItsYear() {
        // Each key is appended to the previous formatted output, as typing would, and the
        // four-digit year must end as two digits.
        assertEquals("12/30", "12/2030".fold("") { field, key -> ExpiryUtils.formatExpiryInput(field + key) })
    }

    @Test fun mayaConnectIdFormats() {
        // Surrounding spaces and lowercase are accepted, while the same id with its last digit
        // changed from 9 to 8 is refused.
        assertTrue(MayaConnectId.isValid(" mc-0000-0001-9 "))
        assertFalse(MayaConnectId.isValid("MC-0000-0001-8"))
        assertTrue(MayaConnectId.isValid("MC-000123"))
        assertTrue(MayaConnectId.isValid("MRT-1A2B3C4D5E6F7A8B"))
        assertFalse(MayaConnectId.isValid(""))
        assertFalse(MayaConnectId.isValid("XY-1234"))
    }
}
