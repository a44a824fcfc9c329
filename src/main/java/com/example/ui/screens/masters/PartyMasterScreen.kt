package com.example.ui.screens.masters

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

/** Customers, suppliers and doctors under one screen; [initialTab] is the {tab} of the route. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PartyMasterScreen(
    initialTab: Int,
    onNavigateBack: () -> Unit,
    onNavigateToKhata: (String) -> Unit,
    customerViewModel: CustomerViewModel,
    supplierViewModel: SupplierViewModel,
    doctorViewModel: DoctorViewModel
) {
    val tabs = listOf("Customers", "Suppliers", "Doctors")
    var selected by remember { mutableIntStateOf(initialTab.coerceIn(0, tabs.lastIndex)) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Party Master") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            TabRow(selectedTabIndex = selected) {
                tabs.forEachIndexed { index, title ->
                    Tab(selected = selected == index, onClick = { selected = index }, text = { Text(title) })
                }
            }
            when (selected) {
                0 -> CustomerListContent(customerViewModel, onNavigateToKhata)
                1 -> SupplierListContent(supplierViewModel)
                else -> DoctorListContent(doctorViewModel)
            }
        }
    }
}
