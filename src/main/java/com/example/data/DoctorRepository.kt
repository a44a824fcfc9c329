/*
 * Forwards doctor queries and writes straight to DoctorDao.
 */
package com.example.data

import com.example.database.DoctorDao
import com.example.database.DoctorEntity
import kotlinx.coroutines.flow.Flow

class DoctorRepository(private val doctorDao: DoctorDao) {
    /**
     * These getters call doctorDao on every access rather than storing one Flow.
     */
    val allActiveDoctors: Flow<List<DoctorEntity>> get() = doctorDao.getAllActive()
    val allDoctors: Flow<List<DoctorEntity>> get() = doctorDao.getAll()

    /**
     * Passes query through unchanged, so any matching rules belong to DoctorDao.search.
     */
    fun searchDoctors(query: String): Flow<List<DoctorEntity>> = doctorDao.search(query)

    suspend fun saveDoctor(doctor: DoctorEntity) {
        doctorDao.upsert(doctor)
    }

    suspend fun getDoctorById(id: String): DoctorEntity? = doctorDao.getById(id)

    suspend fun setDoctorActive(id: String, isActive: Boolean) {
        doctorDao.setActive(id, isActive)
    }
}
