/*
 * Supplies a SettingsViewModel built on Graph's settings repository, connect settings repository
 * and connect client, in that order; modelClass is not read, and the instance is cast unchecked to
 * T.
 */
package com.example.ui.navigation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.di.Graph
import com.example.ui.screens.settings.SettingsViewModel

class SettingsViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SettingsViewModel(
            Graph.settingsRepository,
            Graph.mayaConnectSettingsRepository,
            Graph.mayaConnectClient
        ) as T
    }
}
