package com.example.database

// ==================== DOCUMENT SEQUENCE ====================
data class DocumentSequence(
    val name:  String,
    val value: Long
)
