/*
 * Immutable value pairing an encrypted payload with its nonce, tag, wrapped key, signature and
 * hash.
 */
package com.example.data

data class EncryptedMayaDocument(
    val encryptedPayload: String,
    val nonce: String,
    val authTag: String,
    val wrappedKey: String,
    val signature: String,
    val contentSha256: String
)
