/*
 * Plain value pairing a document id with a purchase id; not a Room table.
 */
package com.example.database

data class InwardPosting(
    val documentId: String,
    val purchaseId: String
)
