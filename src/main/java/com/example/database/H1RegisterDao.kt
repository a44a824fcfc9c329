/*
 * Room data access for the h1_register table: inserts entries, streams them newest first by
 * dispensedAt, and finds or deletes entries by sale invoice.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface H1RegisterDao {
    /**
     * REPLACE overwrites a stored row whose primary key matches instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(entry: H1RegisterEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(entries: List<H1RegisterEntity>)

    /**
     * The Flow re-emits whenever the table changes.
     */
    @Query("SELECT * FROM h1_register ORDER BY dispensedAt DESC")
    fun getAll(): Flow<List<H1RegisterEntity>>

    @Query("SELECT * FROM h1_register WHERE saleInvoiceId = :invoiceId")
    suspend fun getByInvoice(invoiceId: String): List<H1RegisterEntity>

    /**
     * A null doctorId makes the first condition true, so all entries are returned.
     */
    @Query("SELECT * FROM h1_register WHERE (:doctorId IS NULL OR doctorId = :doctorId) ORDER BY dispensedAt DESC")
    fun filterByDoctor(doctorId: String?): Flow<List<H1RegisterEntity>>

    @Query("DELETE FROM h1_register WHERE saleInvoiceId = :invoiceId")
    suspend fun deleteByInvoice(invoiceId: String)
}
