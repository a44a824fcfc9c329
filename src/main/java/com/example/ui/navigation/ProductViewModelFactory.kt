/*
 * Supplies a ProductViewModel built on Graph's master and order repositories, in that order;
 * modelClass is not read, and the instance is cast unchecked to T.
 */
package com.example.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.di.Graph
import com.example.ui.screens.masters.ProductViewModel

class ProductViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ProductViewModel(Graph.masterRepository, Graph.orderRepository) as T
    }
}
