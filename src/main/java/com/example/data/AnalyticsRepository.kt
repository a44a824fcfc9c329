/*
 * Exposes the DAO's analytics queries as Flows, passing each straight through without
 * transformation or caching.
 */
package com.example.data

import com.example.database.AnalyticsDao
import com.example.database.BusinessSummary
import com.example.database.DailySalesTrend
import com.example.database.TopSellingProduct
import kotlinx.coroutines.flow.Flow

class AnalyticsRepository(private val analyticsDao: AnalyticsDao) {
    fun getDailySalesTrend(): Flow<List<DailySalesTrend>> = analyticsDao.getDailySalesTrend()
    fun getTopSellingProducts(): Flow<List<TopSellingProduct>> = analyticsDao.getTopSellingProducts()
    /**
     * The summary Flow can emit null, so collectors must handle an absent summary.
     */
    fun getBusinessSummary(): Flow<BusinessSummary?> = analyticsDao.getBusinessSummary()
}
