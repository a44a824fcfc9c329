/*
 * Settings screen with seven tabs chosen by index. Tabs 0 to 4 each list one master from
 * SettingsViewModel and share a single add button and AddMasterDialog, whose title, extra field
 * and save call are all picked by that same index. Tab 5 edits the Maya Connect settings: the form
 * keeps typed values locally and only Save writes them. Tab 6 backs up or restores the database
 * through the system document pickers. Connection test results and backup messages reach the user
 * through one snackbar host.
 */
package com.example.ui.screens.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.MayaConnectMode
import com.example.data.MayaConnectSettings
import com.example.database.TaxEntity
import com.example.database.UnitEntity
import com.example.ui.components.MayaPrimaryButton
import com.example.ui.components.MayaTextField
import kotlinx.coroutines.launch

/**
 * The order matters. The tab index selects the list shown, the dialog title from a parallel
 * five-name list and the save call, and tab < 5 marks the master tabs.
 */
private val settingsTabs = listOf("Categories", "Manufacturers", "Taxes", "Units", "Payment Modes", "Maya Connect", "Backup")

/** Small masters (the first five tabs, each with an add dialog), Maya Connect settings, and backup and restore. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onNavigateBack: () -> Unit, viewModel: SettingsViewModel) {
    val categories by viewModel.categories.collectAsState()
    val manufacturers by viewModel.manufacturers.collectAsState()
    val taxes by viewModel.taxes.collectAsState()
    val units by viewModel.units.collectAsState()
    val paymentModes by viewModel.paymentModes.collectAsState()
    val connectionTest by viewModel.connectionTest.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Plain remember, so the selected tab and an open add dialog reset when the activity is
    // re-created.
    var tab by remember { mutableStateOf(0) }
    var adding by remember { mutableStateOf(false) }

    // The view model outlives a re-created activity (after a restore): a message it holds is taken
    // once, so it is not shown twice, and the same text from a later test is shown again. A new
    // message replaces the one on screen.
    LaunchedEffect(connectionTest) {
        val msg = connectionTest ?: return@LaunchedEffect
        viewModel.connectionTestShown()
        snackbarHostState.currentSnackbarData?.dismiss()
        // Launched on the screen's scope because connectionTestShown changes this effect's key,
        // which restarts the effect and would cancel anything started in its own coroutine.
        scope.launch { SnackbarMessageEffect(snackbarHostState, msg)(this) }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Settings") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            if (tab < 5) {
                // Shown only on master tabs, which keeps the tab index valid for the dialog's
                // five-entry title list.
                FloatingActionButton(onClick = { adding = true }) {
                    Icon(Icons.Default.Add, contentDescription = "Add")
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            ScrollableTabRow(selectedTabIndex = tab) {
                settingsTabs.forEachIndexed { index, title ->
                    Tab(selected = tab == index, onClick = { tab = index }, text = { Text(title) })
                }
            }
            when (tab) {
                0 -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Each master list is keyed by entity id, and LazyColumn throws if two rows
                    // share a key.
                    items(categories.size, CategoryItemKey({ it.id }, categories), CategoryItemContentType(CategoryNoContentType, categories), CategoryItemContent(categories))
                }
                1 -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    items(manufacturers.size, ManufacturerItemKey({ it.id }, manufacturers), ManufacturerItemContentType(ManufacturerNoContentType, manufacturers), ManufacturerItemContent(manufacturers))
                }
                2 -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The key lambda's parameter is cast back to TaxEntity to read its id; the
                    // unit list below does the same with UnitEntity.
                    items(taxes.size, TaxListKeyFunction({ (it as TaxEntity).id }, taxes), TaxListContentTypeFunction(TaxListDefaultKey, taxes)) {
                        TaxListItemContent(taxes)(this, it)
                    }
                }
                3 -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    items(units.size, UnitListKeyFunction({ (it as UnitEntity).id }, units), UnitListContentTypeFunction(UnitListDefaultKey, units)) {
                        UnitListItemContent(units)(this, it)
                    }
                }
                4 -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    items(paymentModes.size, PaymentModeItemKey({ it.id }, paymentModes), PaymentModeItemContentType(PaymentModeNoContentType, paymentModes), PaymentModeItemContent(paymentModes))
                }
                // Any index past 5 falls to the backup section, and only tab 6 can be selected
                // there; its messages go to the same snackbar host.
                5 -> MayaConnectSettingsForm(viewModel)
                else -> BackupRestoreSection(onShowMessage = { msg -> scope.launch { SnackbarMessageEffect(snackbarHostState, msg)(this) } })
            }
        }
    }

    // Tax asks for a rate and Unit for a short name; the other masters ask for a name only.
    if (adding) {
        AddMasterDialog(
            title = "Add " + listOf("Category", "Manufacturer", "Tax", "Unit", "Payment Mode")[tab],
            extraLabel = when (tab) {
                2 -> "Rate (%)"
                3 -> "Short Name"
                else -> null
            },
            onDismiss = { adding = false },
            onSave = { name, extra ->
                when (tab) {
                    // The dialog closes after every save below except an unreadable tax rate: "5"
                    // saves a rate of 5.0, while "five" keeps the dialog open.
                    0 -> viewModel.saveCategory(name)
                    1 -> viewModel.saveManufacturer(name)
                    // A rate that is not a number keeps the dialog open.
                    2 -> extra.toDoubleOrNull()?.let { viewModel.saveTax(name, it) } ?: return@AddMasterDialog
                    // The short name is passed as typed, already trimmed by the dialog.
                    3 -> viewModel.saveUnit(name, extra)
                    else -> viewModel.savePaymentMode(name)
                }
                adding = false
            }
        )
    }
}

/**
 * A full-width card showing one line of text in the title style.
 */
@Composable
fun SimpleListItem(text: String) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Text(text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(16.dp))
    }
}

/** Save is ignored while a field is blank, so the dialog stays open. */
@Composable
private fun AddMasterDialog(title: String, extraLabel: String?, onDismiss: () -> Unit, onSave: (String, String) -> Unit) {
    // The fields are remembered inside the dialog, which leaves composition when it closes, so
    // each opening starts empty.
    var name by remember { mutableStateOf("") }
    var extra by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Save trims both fields and treats whitespace-only text as blank, so "  Tablets "
                // is saved as "Tablets".
                MayaTextField(name, { name = it }, "Name", Modifier.fillMaxWidth())
                // Without an extra label this field is not shown, stays empty and is not required.
                if (extraLabel != null) MayaTextField(extra, { extra = it }, extraLabel, Modifier.fillMaxWidth())
            }
        },
        confirmButton = {
            Button(onClick = {
                if (name.isNotBlank() && (extraLabel == null || extra.isNotBlank())) onSave(name.trim(), extra.trim())
            }) {
                Text("Save")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        }
    )
}

/** The fields start from the saved settings; Test Connection tries what is typed, saved or not. */
@Composable
private fun MayaConnectSettingsForm(viewModel: SettingsViewModel) {
    val settings by viewModel.mayaConnectSettings.collectAsState()
    val testing by viewModel.testingConnection.collectAsState()
    // All six fields are keyed on the saved settings. When a settings value unequal to the last
    // one is emitted, any unsaved edits are replaced by the saved values.
    var mode by remember(settings) { mutableStateOf(settings.mode) }
    var host by remember(settings) { mutableStateOf(settings.host) }
    var port by remember(settings) { mutableStateOf(settings.port.toString()) }
    var token by remember(settings) { mutableStateOf(settings.apiToken) }
    var cloudUrl by remember(settings) { mutableStateOf(settings.cloudUrl) }
    var retailerId by remember(settings) { mutableStateOf(settings.retailerConnectId) }
    // A port that is not a number is 0, which the connection test reports as incomplete.
    val typed = MayaConnectSettings(mode, host, port.toIntOrNull() ?: 0, token, cloudUrl, retailerId)

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            FilterChip(selected = mode == MayaConnectMode.LOCAL_NETWORK, onClick = { mode = MayaConnectMode.LOCAL_NETWORK }, label = { Text("Local Network") })
            FilterChip(selected = mode == MayaConnectMode.CLOUD, onClick = { mode = MayaConnectMode.CLOUD }, label = { Text("Cloud") })
        }
        MayaTextField(host, { host = it }, "ERP Host", Modifier.fillMaxWidth())
        // The number keyboard is only a hint, so the port text can still hold anything.
        MayaTextField(port, { port = it }, "Port", Modifier.fillMaxWidth(), KeyboardOptions(keyboardType = KeyboardType.Number))
        MayaTextField(token, { token = it }, "API Token", Modifier.fillMaxWidth())
        MayaTextField(cloudUrl, { cloudUrl = it }, "Cloud URL", Modifier.fillMaxWidth())
        MayaTextField(retailerId, { retailerId = it }, "Retailer Connect ID", Modifier.fillMaxWidth())
        // Save writes the typed values field by field; all three buttons are disabled while a test
        // is running.
        MayaPrimaryButton("Save", onClick = {
            viewModel.saveMayaConnect(typed.mode, typed.host, typed.port, typed.apiToken, typed.cloudUrl, typed.retailerConnectId)
        }, enabled = !testing)
        MayaPrimaryButton("Test Connection", onClick = { viewModel.testMayaConnect(typed) }, enabled = !testing)
        // Auto Detect sends the mode, token, cloud URL and retailer id, but not the host or the
        // port.
        MayaPrimaryButton("Auto Detect", onClick = { viewModel.autoDetectErp(mode, token, cloudUrl, retailerId) }, enabled = !testing)
        if (testing) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    }
}

@Composable
private fun BackupRestoreSection(onShowMessage: (String) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // busy is handed to the backup and restore routines; both buttons are disabled while it is
    // true.
    val busy = remember { mutableStateOf(false) }
    // A null uri means the picker was cancelled, so nothing runs. The work runs on this section's
    // scope, which is cancelled if the section leaves composition, for example on a tab switch.
    val backupLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        if (uri != null) scope.launch { backupDocument(context, uri, onShowMessage, busy) }
    }
    val restoreLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { restoreDocument(context, uri, onShowMessage, busy) }
    }

    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Save all data to a file, or replace all data with a saved file.")
        // The file name is only the default offered in the save picker.
        MayaPrimaryButton("Backup Database", onClick = { backupLauncher.launch("maya_retail_backup.db") }, enabled = !busy.value)
        MayaPrimaryButton("Restore Database", onClick = { restoreLauncher.launch(arrayOf("*/*")) }, enabled = !busy.value)
    }
}
