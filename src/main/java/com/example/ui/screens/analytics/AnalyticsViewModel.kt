/*
 * Exposes three analytics streams from the repository as StateFlows tied to this ViewModel. Each
 * stream starts collecting on its first subscriber (Lazily), then keeps running until
 * viewModelScope is cancelled and replays the latest value to later collectors.
 */
package com.example.ui.screens.analytics

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.AnalyticsRepository
import com.example.database.BusinessSummary
import com.example.database.DailySalesTrend
import com.example.database.TopSellingProduct

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class AnalyticsViewModel(
    private val analyticsRepository: AnalyticsRepository
) : ViewModel() {

    /**
     * Holds null until the repository's first emission, so null means not yet loaded.
     */
    val businessSummary: StateFlow<BusinessSummary?> = analyticsRepository.getBusinessSummary()
        .stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            null
        )

    /**
     * Starts as an empty list, so before the first emission it looks the same as a trend with no
     * data.
     */
    val dailySalesTrend: StateFlow<List<DailySalesTrend>> = analyticsRepository.getDailySalesTrend()
        .stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            emptyList()
        )

    val topSellingProducts: StateFlow<List<TopSellingProduct>> = analyticsRepository.getTopSellingProducts()
        .stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            emptyList()
        )
}
