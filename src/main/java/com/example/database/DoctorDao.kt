/*
 * Room access to the doctors table: reads return Flows that track changes, writes suspend.
 */
package com.example.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DoctorDao {
    @Query("SELECT * FROM doctors WHERE isActive = 1 ORDER BY name ASC")
    fun getAllActive(): Flow<List<DoctorEntity>>

    @Query("SELECT * FROM doctors ORDER BY name ASC")
    fun getAll(): Flow<List<DoctorEntity>>

    /**
     * The query string goes to LIKE unchanged, so callers must add % wildcards for partial
     * matches.
     */
    @Query("SELECT * FROM doctors WHERE (name LIKE :query OR specialty LIKE :query OR licenseNumber LIKE :query) AND isActive = 1 ORDER BY name ASC")
    fun search(query: String): Flow<List<DoctorEntity>>

    /**
     * A conflicting stored row is replaced, so this inserts or updates.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(doctor: DoctorEntity)

    @Query("SELECT * FROM doctors WHERE id = :id")
    suspend fun getById(id: String): DoctorEntity?

    @Query("UPDATE doctors SET isActive = :isActive WHERE id = :id")
    suspend fun setActive(id: String, isActive: Boolean)
}
