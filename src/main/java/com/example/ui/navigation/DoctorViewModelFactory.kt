/*
 * Supplies a DoctorViewModel built on Graph.doctorRepository to a ViewModelProvider; modelClass is
 * not read, and the instance is cast unchecked to T.
 */
package com.example.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.di.Graph
import com.example.ui.screens.masters.DoctorViewModel

class DoctorViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return DoctorViewModel(Graph.doctorRepository) as T
    }
}
