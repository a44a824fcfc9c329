/*
 * Declares the Room queries over active customers: plain lists, name-or-mobile searches, and
 * variants that add a computed currentBalance from customer_ledger, all ordered by name, plus
 * lookups by id and writes.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * currentBalance is openingBalance plus the sum of debit minus credit over the customer's
 * customer_ledger rows.
 */
@Dao
interface CustomerDao {
    @Query("SELECT * FROM customers WHERE isActive = 1 ORDER BY name ASC")
    fun getAllActive(): Flow<List<CustomerEntity>>

    /**
     * The query is wrapped in % on both sides, so an empty string matches every active customer
     * and a fragment such as "98" matches any name or mobile containing it.
     */
    @Query("SELECT * FROM customers WHERE isActive = 1 AND (name LIKE '%' || :query || '%' OR mobile LIKE '%' || :query || '%') ORDER BY name ASC")
    fun search(query: String): Flow<List<CustomerEntity>>

    @Query("SELECT c.*, c.openingBalance + IFNULL((SELECT SUM(l.debit - l.credit) FROM customer_ledger l WHERE l.customerId = c.id), 0.0) AS currentBalance FROM customers c WHERE c.isActive = 1 ORDER BY c.name ASC")
    fun getAllCustomersWithBalance(): Flow<List<CustomerWithBalance>>

    @Query("SELECT c.*, c.openingBalance + IFNULL((SELECT SUM(l.debit - l.credit) FROM customer_ledger l WHERE l.customerId = c.id), 0.0) AS currentBalance FROM customers c WHERE c.isActive = 1 AND (c.name LIKE '%' || :query || '%' OR c.mobile LIKE '%' || :query || '%') ORDER BY c.name ASC")
    fun searchCustomersWithBalance(query: String): Flow<List<CustomerWithBalance>>

    @Query("SELECT * FROM customers WHERE id = :id")
    fun getCustomerByIdFlow(id: String): Flow<CustomerEntity?>

    @Query("SELECT * FROM customers WHERE id = :id")
    suspend fun getById(id: String): CustomerEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(customer: CustomerEntity)

    /**
     * Matches the row by primary key; an entity whose id is not stored changes nothing.
     */
    @Update
    suspend fun update(customer: CustomerEntity)
}
