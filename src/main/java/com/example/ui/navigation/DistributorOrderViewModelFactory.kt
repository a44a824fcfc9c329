/*
 * Supplies a DistributorOrderViewModel built on Graph's order, master and company repositories, in
 * that order; modelClass is not read and the instance is cast unchecked to T.
 */
package com.example.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.di.Graph
import com.example.ui.screens.orders.DistributorOrderViewModel

class DistributorOrderViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DistributorOrderViewModel(Graph.orderRepository, Graph.masterRepository, Graph.companyRepository) as T
    }
}
