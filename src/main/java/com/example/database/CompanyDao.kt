/*
 * Room access to the companies table, which is read as a single row.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface CompanyDao {
    /**
     * Emits null while the table is empty. With no ORDER BY, LIMIT 1 returns whichever row SQLite
     * yields first.
     */
    @Query("SELECT * FROM companies LIMIT 1")
    fun getCompany(): Flow<CompanyEntity?>

    @Query("SELECT COUNT(*) FROM companies")
    suspend fun getCompanyCount(): Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCompany(company: CompanyEntity)

    @Update
    suspend fun updateCompany(company: CompanyEntity)
}
