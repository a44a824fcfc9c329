package com.example.ui.screens.dashboard

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.ui.navigation.Routes
import kotlinx.coroutines.launch

/** Every area of the app, as (label, route). */
private val dashboardEntries = listOf(
    "New Sale" to Routes.SALES_ENTRY,
    "Sales Bills" to Routes.SALES_LIST,
    "Sales Return" to Routes.SALES_RETURN_ENTRY,
    "Sales Returns" to Routes.SALES_RETURN_LIST,
    "Purchase Entry" to Routes.PURCHASE_ENTRY,
    "Purchase Bills" to Routes.PURCHASE_LIST,
    "Purchase Return" to Routes.PURCHASE_RETURN_ENTRY,
    "Purchase Returns" to Routes.PURCHASE_RETURN_LIST,
    "Stock Summary" to Routes.STOCK_SUMMARY,
    "Item Ledger" to Routes.STOCK_MOVEMENTS,
    "Expiry Report" to Routes.EXPIRY_REPORT,
    "Shortage Book" to Routes.SHORTAGE_LIST,
    "Products" to Routes.PRODUCT_LIST,
    "Customers" to Routes.CUSTOMER_LIST,
    "Suppliers" to Routes.SUPPLIER_LIST,
    "Party Master" to Routes.partyMaster(),
    "Doctors" to Routes.DOCTOR_LIST,
    "Distributor Orders" to Routes.DISTRIBUTOR_ORDERS,
    "Create Order" to Routes.CREATE_ORDER,
    "Outstanding" to Routes.REPORTS_DASHBOARD,
    "GST Reports" to Routes.FINANCIAL_REPORTS,
    "H1 Register" to Routes.H1_REGISTER,
    "Analytics" to Routes.ANALYTICS,
    "Sync Status" to Routes.SYNC_STATUS,
    "Settings" to Routes.SETTINGS
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DashboardScreen(onNavigate: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val backupBusy = remember { mutableStateOf(false) }
    val backupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        if (uri != null) scope.launch { runBackup(context, uri, snackbarHostState, backupBusy) }
    }
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { runRestore(context, uri, snackbarHostState, backupBusy) }
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text("Dashboard") }) },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = padding.calculateTopPadding() + 8.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(enabled = !backupBusy.value, onClick = { backupLauncher.launch("maya_retail_backup.db") }) { Text("Backup") }
                    OutlinedButton(enabled = !backupBusy.value, onClick = { restoreLauncher.launch(arrayOf("*/*")) }) { Text("Restore") }
                }
            }
            items(dashboardEntries) { (label, route) ->
                Card(onClick = { onNavigate(route) }, modifier = Modifier.fillMaxWidth()) {
                    Text(label, style = MaterialTheme.typography.titleMedium, modifier = Modifier.fillMaxWidth().padding(16.dp))
                }
            }
        }
    }
}
