/*
 * Room access for named sequence values, inward postings and a queue of invoice decisions.
 * Sequences and decisions are saved with replace-on-conflict, so a repeated key overwrites the
 * stored row, while a conflicting posting insert aborts. Decisions are read oldest first by
 * createdAt and removed one documentId at a time.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PostingControlDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun saveSequence(value: DocumentSequence)
    @Insert
    suspend fun insertPosting(posting: InwardPosting)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun enqueue(decision: InvoiceDecision)
    @Query("SELECT value FROM document_sequences WHERE name = ?")
    suspend fun sequence(name: String): Long?
    @Query("SELECT * FROM inward_postings WHERE documentId = ?")
    suspend fun posting(id: String): InwardPosting?
    @Query("SELECT * FROM invoice_decisions ORDER BY createdAt") suspend fun decisions(): List<InvoiceDecision>
    @Query("DELETE FROM invoice_decisions WHERE documentId = ?") suspend fun deleteDecision(id: String)
}
