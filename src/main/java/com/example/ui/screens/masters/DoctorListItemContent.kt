/*
 * Builds each row of a lazy doctor list from the doctor at the given index. Editing stores that
 * doctor in the shared editingDoctorState, and toggling calls viewModel.toggleActive.
 */
package com.example.ui.screens.masters

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.database.DoctorEntity

/** Row content of the doctor list: editing selects the doctor, toggling flips its active state. */
class DoctorListItemContent(
  private val items: List<DoctorEntity>,
  private val viewModel: DoctorViewModel,
  private val editingDoctorState: MutableState<DoctorEntity?>,
) {
  /**
   * The callbacks are remembered per doctor (and view model), so recompositions with unchanged
   * inputs pass the same lambdas; index must lie within items.
   */
  val content: @Composable LazyItemScope.(index: Int) -> Unit = { index ->
    val doctor = items[index]
    val onEdit = remember(doctor) { { editingDoctorState.value = doctor } }
    val onToggleActive = remember(viewModel, doctor) { { viewModel.toggleActive(doctor) } }
    DoctorListItem(
      doctor = doctor,
      onEdit = onEdit,
      onToggleActive = onToggleActive,
    )
  }
}
