/*
 * Holds the rows still waiting to sync, read from the repository, so a screen can observe one
 * shared list that updates as the queue changes.
 */
package com.example.ui.screens.collect

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.data.CollectRepository
import com.example.database.SyncQueueEntity

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class MayaCollectViewModel(
    private val collectRepository: CollectRepository
) : ViewModel() {

    // Expose the pending sync queue as a lazily started hot stream
    val syncQueue: StateFlow<List<SyncQueueEntity>> = collectRepository.getPendingSyncQueue()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

}
