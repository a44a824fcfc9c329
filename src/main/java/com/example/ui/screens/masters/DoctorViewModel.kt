/*
 * Keeps a doctor search query and exposes the matching doctors as a StateFlow, passing saves and
 * active-status changes to the repository on viewModelScope. Query edits are debounced 300 ms,
 * then switched to either every doctor (blank query) or a search with the query wrapped in %
 * wildcards, and only the newest query's flow stays collected.
 */
package com.example.ui.screens.masters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.DoctorRepository
import com.example.database.DoctorEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DoctorViewModel(private val doctorRepository: DoctorRepository) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Collection starts with the first subscriber and lasts as long as viewModelScope; until then
     * the value is an empty list.
     */
    val doctors: StateFlow<List<DoctorEntity>> = _searchQuery
        .debounce(300L)
        .flatMapLatest { query ->
            if (query.isBlank()) doctorRepository.allDoctors
            else doctorRepository.searchDoctors("%$query%")
        }
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    fun updateSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun saveDoctor(doctor: DoctorEntity) {
        viewModelScope.launch {
            doctorRepository.saveDoctor(doctor)
        }
    }

    fun toggleActive(doctor: DoctorEntity) {
        viewModelScope.launch {
            // The new status is the negation of the passed snapshot's isActive.
            doctorRepository.setDoctorActive(doctor.id, !doctor.isActive)
        }
    }
}
