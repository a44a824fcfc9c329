/*
 * Runs the given suspend block inside a single Room database transaction.
 */
package com.example.data

import androidx.room.withTransaction

private suspend fun <T> PurchaseRepository.runInTransaction(block: suspend () -> T): T = db.withTransaction { block() }
