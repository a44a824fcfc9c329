/*
 * Looks up GST rates and descriptions for HSN codes in a fixed in-memory table, and filters that
 * table for search. Both lookups try an exact code first and then the first four characters as a
 * heading. The rate lookup also strips non-digits and falls back to two-digit chapter rules. No
 * state is kept besides the immutable list.
 */
package com.example.utils

object HsnGstUtils {
    /**
     * find returns the first matching row, and a blank search shows the first eight rows. A 0.0
     * rate is a real result, distinct from the null returned for unknown codes.
     */
    val COMMON_HSN_LIST = listOf(
        HsnMasterEntry("3004", "Medicines & Formulations (Allopathic, Tablets, Syrups)", 12.0, "Medicines"),
        HsnMasterEntry("30049099", "Other Medicaments (Retail Packets)", 12.0, "Medicines"),
        HsnMasterEntry("3002", "Vaccines, Insulin, Sera, Blood Products & Biologics", 5.0, "Biologics & Vaccines"),
        HsnMasterEntry("3003", "Medicaments in Bulk / Unmixed", 12.0, "Medicines (Bulk)"),
        HsnMasterEntry("3005", "Bandages, Gauze, Cotton, Dressings & Adhesive Plasters", 12.0, "Surgical & Dressings"),
        HsnMasterEntry("3006", "Sterile Surgical Goods, First-Aid Boxes, Dental Cements", 12.0, "Pharma Goods"),
        HsnMasterEntry("9018", "Medical/Surgical Instruments, Syringes, Needles, Cannulas", 12.0, "Medical Devices"),
        HsnMasterEntry("9019", "Mechano-therapy & Respiratory Apparatus, Nebulizers", 12.0, "Medical Equipment"),
        HsnMasterEntry("9021", "Orthopaedic Appliances, Hearing Aids, Splints, Belts", 12.0, "Orthopaedic"),
        HsnMasterEntry("9025", "Clinical Thermometers, Hydrometers", 18.0, "Diagnostic"),
        HsnMasterEntry("2106", "Food Supplements, Protein Powders, Nutraceuticals", 18.0, "Nutraceuticals"),
        HsnMasterEntry("3304", "Skin Care, Creams, Lotions, Sunscreens, Baby Powders", 18.0, "Cosmetics & Skin"),
        HsnMasterEntry("3305", "Hair Care, Medicated Shampoos, Conditioners, Hair Oils", 18.0, "Personal Care"),
        HsnMasterEntry("3306", "Oral Care, Toothpaste, Dental Gels, Mouthwash", 18.0, "Oral Care"),
        HsnMasterEntry("3401", "Medicated Soaps, Hand Washes, Bathing Bars", 18.0, "Personal Care"),
        HsnMasterEntry("3808", "Hand Sanitizers, Disinfectants, Antiseptics (Savlon/Dettol)", 18.0, "Hygiene & Antiseptic"),
        HsnMasterEntry("4014", "Hygienic / Rubber Goods, Hot Water Bottles, Condoms", 12.0, "Rubber Goods"),
        HsnMasterEntry("9619", "Sanitary Napkins, Baby Diapers, Adult Diapers", 0.0, "Sanitary Products"),
        HsnMasterEntry("1901", "Baby Food, Infant Milk Formula, Malt Drinks", 18.0, "Infant Nutrition"),
        HsnMasterEntry("3001", "Glands & Therapeutic Organ Extracts", 12.0, "Pharma"),
    )

    fun getGstRateForHsn(hsnCode: String): Double? {
        // Non-digits are dropped, so "3004.90.99" becomes "30049099" and matches its row exactly.
        val cleanCode = hsnCode.trim().filter { it.isDigit() }
        if (cleanCode.isEmpty()) return null
        
        // Match exact
        val exact = COMMON_HSN_LIST.find { it.hsnCode == cleanCode }
        if (exact != null) return exact.defaultGstRate

        // Match starting 4 characters
        if (cleanCode.length >= 4) {
            // For example, "30041010" has no exact row, but its prefix "3004" does, so 12.0 is
            // returned.
            val prefix4 = cleanCode.take(4)
            val matchPrefix4 = COMMON_HSN_LIST.find { it.hsnCode == prefix4 }
            if (matchPrefix4 != null) return matchPrefix4.defaultGstRate
        }
        // Match starting 2 characters
        if (cleanCode.startsWith("30")) return 12.0 // typical medicaments
        if (cleanCode.startsWith("33") || cleanCode.startsWith("34") || cleanCode.startsWith("38")) return 18.0 // cosmetics, soaps, disinfectants
        
        return null
    }

    fun searchHsn(query: String): List<HsnMasterEntry> {
        val cleanQuery = query.trim().lowercase()
        // A blank query yields suggestions instead of an empty list.
        if (cleanQuery.isBlank()) return COMMON_HSN_LIST.take(8)
        
        // Substring match, so "30" matches every code containing those digits, and "care" can hit
        // description or category text.
        return COMMON_HSN_LIST.filter {
            it.hsnCode.contains(cleanQuery) || 
            it.description.lowercase().contains(cleanQuery) ||
            it.category.lowercase().contains(cleanQuery)
        }
    }

    fun getHsnDescription(hsnCode: String): String? {
        // Only trims, so "3004 90" still matches through its first four characters but "30 04"
        // returns null. There is no chapter fallback here.
        val cleanCode = hsnCode.trim()

        // Match exact
        val exact = COMMON_HSN_LIST.find { it.hsnCode == cleanCode }
        // toInt truncates the rate for display, so 12.0 shows as "(12%)".
        if (exact != null) return "${exact.description} (${exact.defaultGstRate.toInt()}%)"

        // Match starting 4 characters
        if (cleanCode.length >= 4) {
            val prefix4 = cleanCode.take(4)
            val matchPrefix4 = COMMON_HSN_LIST.find { it.hsnCode == prefix4 }
            if (matchPrefix4 != null) return "${matchPrefix4.description} (${matchPrefix4.defaultGstRate.toInt()}%)"
            return null
        }
        return null
    }
}
