/*
 * Supplies a SupplierViewModel built on Graph's master and company repositories plus the connect
 * settings repository and client; modelClass is not read, and the instance is cast unchecked to T.
 */
package com.example.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.di.Graph
import com.example.ui.screens.masters.SupplierViewModel

class SupplierViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SupplierViewModel(Graph.masterRepository, Graph.companyRepository, Graph.mayaConnectSettingsRepository, Graph.mayaConnectClient) as T
    }
}
