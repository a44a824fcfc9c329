/*
 * Keeps one company record through CompanyDao, exposes it as a Flow, and treats the company as set
 * up once any row exists.
 */
package com.example.data

import com.example.database.CompanyDao
import com.example.database.CompanyEntity
import kotlinx.coroutines.flow.Flow

class CompanyRepository(private val companyDao: CompanyDao) {
    fun getCompany(): Flow<CompanyEntity?> = companyDao.getCompany()

    /**
     * A count of 0 inserts the record; any other count updates it, so one call serves both first
     * setup and later edits.
     */
    suspend fun saveCompany(company: CompanyEntity) {
        val count = companyDao.getCompanyCount()
        if (count == 0) {
            companyDao.insertCompany(company)
        } else {
            companyDao.updateCompany(company)
        }
    }

    suspend fun isCompanySetup(): Boolean {
        return companyDao.getCompanyCount() > 0
    }
}
