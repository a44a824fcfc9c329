/*
 * Forwards every H1 register read and write directly to the DAO. Reads come back as Flows and
 * writes as suspend calls. No validation, caching or transformation is added here.
 */
package com.example.data

import com.example.database.H1RegisterDao
import com.example.database.H1RegisterEntity
import kotlinx.coroutines.flow.Flow

class H1RegisterRepository(private val h1RegisterDao: H1RegisterDao) {

    fun getAll(): Flow<List<H1RegisterEntity>> = h1RegisterDao.getAll()

    /**
     * A null doctorId is passed to the DAO unchanged.
     */
    fun filterByDoctor(doctorId: String?): Flow<List<H1RegisterEntity>> = h1RegisterDao.filterByDoctor(doctorId)

    suspend fun insert(entry: H1RegisterEntity) {
        h1RegisterDao.insert(entry)
    }

    suspend fun insertAll(entries: List<H1RegisterEntity>) {
        h1RegisterDao.insertAll(entries)
    }

    suspend fun deleteByInvoice(invoiceId: String) {
        h1RegisterDao.deleteByInvoice(invoiceId)
    }

    suspend fun getByInvoice(invoiceId: String): List<H1RegisterEntity> {
        return h1RegisterDao.getByInvoice(invoiceId)
    }
}
