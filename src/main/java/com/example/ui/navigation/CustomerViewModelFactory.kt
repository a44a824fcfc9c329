/*
 * Supplies a CustomerViewModel built on Graph's master and company repositories; modelClass is not
 * read, and the new instance is cast unchecked to T.
 */
package com.example.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.di.Graph
import com.example.ui.screens.masters.CustomerViewModel

class CustomerViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return CustomerViewModel(Graph.masterRepository, Graph.companyRepository) as T
    }
}
