/*
 * Room access to the products table: list queries return Flows that emit again when the table
 * changes, single-row lookups are suspend calls, and the insert methods replace any row with the
 * same primary key. Only getAllActive, getScheduleH1Products and findSubstitutes filter on
 * isActive = 1.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ProductDao {
    @Query("SELECT * FROM products WHERE isActive = 1 ORDER BY name ASC")
    fun getAllActive(): Flow<List<ProductEntity>>

    /**
     * Matches the query as a substring of name, barcode or composition, with no isActive filter;
     * an empty query matches every row where at least one of those columns is not NULL.
     */
    @Query("SELECT * FROM products WHERE name LIKE '%' || :query || '%' OR barcode LIKE '%' || :query || '%' OR composition LIKE '%' || :query || '%'")
    fun search(query: String): Flow<List<ProductEntity>>

    @Query("SELECT * FROM products WHERE id = :id LIMIT 1")
    suspend fun getProductById(id: String): ProductEntity?

    @Query("SELECT * FROM products WHERE barcode = :barcode LIMIT 1")
    suspend fun getProductByBarcode(barcode: String): ProductEntity?

    @Query("SELECT * FROM products WHERE name = :name LIMIT 1")
    suspend fun getProductByName(name: String): ProductEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(product: ProductEntity)

    /**
     * Uses the same replace strategy as insert, so the two behave the same.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(product: ProductEntity)

    /**
     * Updates by primary key only; a product not yet stored is not inserted.
     */
    @Update
    suspend fun update(product: ProductEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(products: List<ProductEntity>)

    @Query("SELECT * FROM products WHERE scheduleH_Type = 'H1' AND isActive = 1 ORDER BY name ASC")
    fun getScheduleH1Products(): Flow<List<ProductEntity>>

    /**
     * Needs an exact composition match and leaves out the product whose id is excludeId.
     */
    @Query("SELECT * FROM products WHERE composition = :composition AND id != :excludeId AND isActive = 1 ORDER BY name ASC")
    fun findSubstitutes(composition: String, excludeId: String): Flow<List<ProductEntity>>
}
