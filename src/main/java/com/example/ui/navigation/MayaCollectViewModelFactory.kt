/*
 * Supplies a MayaCollectViewModel built on Graph.collectRepository to a ViewModelProvider;
 * modelClass is not read, and the instance is cast unchecked to T.
 */
package com.example.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.di.Graph
import com.example.ui.screens.collect.MayaCollectViewModel

class MayaCollectViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MayaCollectViewModel(Graph.collectRepository) as T
    }
}
