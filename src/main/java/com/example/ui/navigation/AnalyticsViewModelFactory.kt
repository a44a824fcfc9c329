/*
 * Supplies an AnalyticsViewModel built on Graph.analyticsRepository to a ViewModelProvider;
 * modelClass is not read, and the instance is cast unchecked to T.
 */
package com.example.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.di.Graph
import com.example.ui.screens.analytics.AnalyticsViewModel

class AnalyticsViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AnalyticsViewModel(Graph.analyticsRepository) as T
    }
}
