/*
 * Shows the distributor order screen. It collects the view model's flows into Compose state. The
 * orders tab filters orders by a typed query and hands the matches to the order item content. The
 * distributors tab lists suppliers, with a catalogue sync action. Banners above the tabs show the
 * last submitted order and the count of orders waiting to retry, and each banner has an action
 * that calls back into the view model. A print-selection state shared with the order list opens a
 * paper-size dialog, and realStatusBadgeConfig turns an order's status and sync status into the
 * badge, note and link that RealMConnectOrderCard draws.
 */
package com.example.ui.screens.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.MayaConnectMode
import com.example.data.MayaConnectNotificationCenter
import com.example.database.OrderWithDistributor
import com.example.database.SupplierEntity
import com.example.ui.screens.orders.`ComposableSingletons$DistributorOrderListScreenKt` as Singletons
import com.example.ui.theme.MayaTealSecondary
import com.example.ui.theme.MayaTextPrimaryLight
import com.example.ui.theme.MayaTextSecondaryLight
import com.example.utils.PdfPaperSize
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// The app's slate and teal (ui/theme/Color.kt) under the names the order list's parts use.
val SlateDark = MayaTextPrimaryLight
val SlateMuted = MayaTextSecondaryLight
val TealPrimary = MayaTealSecondary

/** Distributor orders (with their status, retry queue and PO share) and the distributors to order from. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DistributorOrderListScreen(
    viewModel: DistributorOrderViewModel,
    onNavigateBack: () -> Unit,
    onNavigateToCreateOrder: () -> Unit,
    onNavigateToInward: (String) -> Unit
) {
    // Each collectAsState recomposes the screen when its flow emits. The orders and suppliers
    // lists feed both the tab labels and the lists below them.
    val orders by viewModel.orders.collectAsState()
    val suppliers by viewModel.suppliers.collectAsState()
    val settings by viewModel.connectSettings.collectAsState()
    val retryCount by viewModel.retryCount.collectAsState()
    val recent by viewModel.recentSubmittedOrder.collectAsState()
    val catalogSyncMessage by viewModel.catalogSyncMessage.collectAsState()
    // This is kept as a State object rather than a delegated value, so the supplier item content
    // receives the State itself and reads the current syncing value wherever it reads it, instead
    // of a value captured here.
    val syncingCatalog = viewModel.syncingCatalog.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Tab 0 is the orders list and tab 1 the distributors list. This value and the query survive
    // recomposition through remember, but not a configuration change, because they are not saved
    // with rememberSaveable.
    var tab by remember { mutableStateOf(0) }
    var query by remember { mutableStateOf("") }
    // This is held as a MutableState rather than a delegated var, so the order item content can
    // set it. A non-null value opens the share dialog at the bottom of this function.
    val orderToPrint = remember { mutableStateOf<OrderWithDistributor?>(null) }

    // "Supplier invoice received" and other Maya Connect notices, one snackbar at a time.
    LaunchedEffect(Unit) { MayaConnectNotificationCenter.events.collect(NotificationCollector(snackbarHostState)) }
    // The effect is keyed on the message, so each new non-null message shows one snackbar.
    // showSnackbar suspends until the snackbar is dismissed or times out, so the view model is
    // told to clear the message only after the user has had the chance to see it.
    LaunchedEffect(catalogSyncMessage) {
        catalogSyncMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.clearCatalogSyncMessage()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text("Distributor Orders", color = SlateDark)
                        // Cloud mode shows the mode alone. Any other mode shows the configured
                        // host and port joined by a colon.
                        Text(
                            if (settings.mode == MayaConnectMode.CLOUD) "Maya Connect: Cloud" else "Maya Connect: LAN ${settings.host}:${settings.port}",
                            color = SlateMuted, style = MaterialTheme.typography.labelSmall
                        )
                    }
                },
                navigationIcon = { IconButton(onClick = onNavigateBack, content = Singletons.backIcon) },
                actions = { IconButton(onClick = { viewModel.refreshOrderStatuses() }, content = Singletons.refreshIcon) }
            )
        },
        floatingActionButton = {
            Button(
                onClick = onNavigateToCreateOrder,
                colors = ButtonDefaults.buttonColors(containerColor = TealPrimary),
                content = Singletons.newOrderContent
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(modifier = Modifier.padding(padding).fillMaxSize()) {
            // This card shows only while the view model holds a recent submission, and its close
            // button asks the view model to drop it.
            recent?.let { sent ->
                Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("${sent.orderNumber} sent to ${sent.distributorName}: ${sent.erpSyncStatus}", modifier = Modifier.weight(1f))
                        IconButton(onClick = { viewModel.clearRecentSubmittedOrder() }, content = Singletons.closeIcon)
                    }
                }
            }
            // This banner appears only when at least one order is queued. Its button asks the view
            // model to resend the queue.
            if (retryCount > 0) {
                Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("$retryCount order(s) waiting to send", modifier = Modifier.weight(1f))
                        Button(onClick = { viewModel.retryPending() }, content = Singletons.retryNowText)
                    }
                }
            }
            TabRow(selectedTabIndex = tab) {
                // The tab counts use the full lists, not the search result.
                Tab(selected = tab == 0, onClick = { tab = 0 }, text = { Text("Orders (${orders.size})") })
                Tab(selected = tab == 1, onClick = { tab = 1 }, text = { Text("Distributors (${suppliers.size})") })
            }
            if (tab == 0) {
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = Singletons.searchPlaceholder,
                    leadingIcon = Singletons.searchIcon,
                    trailingIcon = if (query.isEmpty()) null else {
                        { IconButton(onClick = { query = "" }, content = Singletons.clearSearchIcon) }
                    },
                    singleLine = true
                )
                // Matching is a case-insensitive substring test on the order number or the
                // distributor name, using the trimmed query. A blank query trims to the empty
                // string, which every string contains, so it matches every order. For example, the
                // query " po-1 " matches order number PO-12.
                val shown = orders.filter {
                    it.orderNumber.contains(query.trim(), ignoreCase = true) || it.distributorName.contains(query.trim(), ignoreCase = true)
                }
                // The no-orders case is checked first, so an empty store invites a first order
                // instead of reporting that the search found nothing.
                if (orders.isEmpty()) {
                    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                        Text("No orders yet.", color = SlateMuted)
                        Button(onClick = onNavigateToCreateOrder, content = Singletons.createFirstOrderContent)
                    }
                } else if (shown.isEmpty()) {
                    Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
                        Text("No orders match \"$query\".", color = SlateMuted)
                        TextButton(onClick = { query = "" }, content = Singletons.resetFiltersText)
                    }
                } else {
                    // The content builder is given the filtered list, so the indices passed to it
                    // below index into shown, not into orders.
                    val content = OrderItemContent(shown, onNavigateToInward, orderToPrint)
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // Rows are keyed by order id so they keep their state when the filter
                        // changes which orders are shown. The keys must be unique within the list,
                        // or LazyColumn throws.
                        items(shown.size, key = OrderItemsKey({ it.id }, shown), contentType = OrderItemsContentType(OrderItemsDefaultKey, shown)) {
                            content(this, it)
                        }
                    }
                }
            } else {
                // Distributors are not filtered by the search query.
                val content = SupplierItemContent(suppliers, viewModel, onNavigateToCreateOrder, syncingCatalog)
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    if (suppliers.isEmpty()) {
                        item(content = Singletons.noSuppliersItem)
                    } else {
                        // These rows are keyed by supplier id, in the same way as the order rows.
                        items(suppliers.size, key = SupplierItemsKey({ it.id }, suppliers), contentType = SupplierItemsContentType(SupplierItemsDefaultKey, suppliers)) {
                            content(this, it)
                        }
                    }
                }
            }
        }
    }

    // The PO chosen with its "Share PO" icon: pick the paper size, then hand the PDF to Android.
    orderToPrint.value?.let { order ->
        var size by remember { mutableStateOf(PdfPaperSize.A4) }
        // remember sits inside the let block, so the paper size starts again at A4 each time a new
        // order is chosen. Share clears the selection first, which closes the dialog, and then
        // runs the share on the screen's scope with the order and the chosen size already
        // captured.
        AlertDialog(
            onDismissRequest = { orderToPrint.value = null },
            title = { Text("Share ${order.orderNumber}") },
            text = {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // There is one chip per paper size, and the chip equal to the current size is
                    // shown selected.
                    PdfPaperSize.entries.forEach { paper ->
                        FilterChip(selected = size == paper, onClick = { size = paper }, label = { Text(paper.label) })
                    }
                }
            },
            confirmButton = {
                Button(onClick = {
                    orderToPrint.value = null
                    scope.launch { sharePurchaseOrder(viewModel, order, context, size, snackbarHostState) }
                }) { Text("Share") }
            },
            dismissButton = { TextButton(onClick = { orderToPrint.value = null }) { Text("Cancel") } }
        )
    }
}

/** What an order's badge says, and where its link leads, for each state it can be in. */
fun realStatusBadgeConfig(order: OrderWithDistributor): RealStatusBadgeConfig = when {
    // The branches are tried in order, so a failed status or a failed sync beats every other case.
    // For example, status DELIVERED with sync FAILED shows FAILED. An empty link text means the
    // card shows no link.
    order.status == "FAILED" || order.syncStatus == "FAILED" ->
        RealStatusBadgeConfig("FAILED", Color(0xFFFFEBEE), Color(0xFFC62828), "Not sent yet; it is retried.", "")
    // Invoiced and dispatched orders keep their own status as the badge label, and they link to
    // inward verification.
    order.status == "INVOICED" || order.status == "DISPATCHED" ->
        RealStatusBadgeConfig(order.status, Color(0xFFFFF3E0), Color(0xFFE65100), "Supplier invoice received.", "Verify Inward")
    order.status == "DELIVERED" ->
        RealStatusBadgeConfig("DELIVERED", Color(0xFFE8F5E9), Color(0xFF2E7D32), "Inwarded into stock.", "View Inward")
    order.status == "CANCELLED" ->
        RealStatusBadgeConfig("CANCELLED", Color(0xFFF1F5F9), SlateMuted, "Supplier invoice rejected.", "")
    // Pending sync is checked only after the closed statuses. In the label, underscores become
    // spaces, so a status "A_B" reads "A B".
    order.syncStatus == "PENDING" ->
        RealStatusBadgeConfig(order.status.replace('_', ' '), Color(0xFFF1F5F9), SlateMuted, "Waiting to reach the distributor.", "")
    else ->
        RealStatusBadgeConfig(order.status.replace('_', ' '), Color(0xFFF0FDFA), TealPrimary, "Received by the distributor.", "")
}

/**
 * This card shows one order: its number, a share icon that calls onPrint, the distributor name,
 * the status badge, the date, the item count, the total, and the badge note. The badge link
 * appears only when its text is non-empty, and it calls onNavigate.
 */
@Composable
fun RealMConnectOrderCard(order: OrderWithDistributor, onNavigate: () -> Unit, onPrint: () -> Unit) {
    val badge = realStatusBadgeConfig(order)
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(order.orderNumber, fontWeight = FontWeight.Bold, color = SlateDark, modifier = Modifier.weight(1f))
                IconButton(onClick = onPrint, content = Singletons.sharePoIcon)
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text(order.distributorName, color = SlateMuted, modifier = Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .background(badge.containerColor, RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    Text(badge.label, color = badge.textColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
                }
            }
            // orderDate is read as epoch milliseconds through Date(Long), and a SimpleDateFormat
            // in the device locale is built each time this composes. The total has two decimals in
            // the default locale, so 1234.5 shows as ₹1234.50.
            Text(
                "${SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(order.orderDate))} • ${order.itemCount} item(s) • ₹${"%.2f".format(order.totalAmount)}",
                style = MaterialTheme.typography.bodyMedium
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(badge.note, color = SlateMuted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                if (badge.linkText.isNotEmpty()) TextButton(onClick = onNavigate) { Text(badge.linkText) }
            }
        }
    }
}

/**
 * This card shows a supplier's name and contact line, with a catalogue sync button and a new PO
 * button.
 */
@Composable
fun DistributorSupplierCard(supplier: SupplierEntity, isSyncing: Boolean, onSync: () -> Job, onNavigateToCreateOrder: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(supplier.name, fontWeight = FontWeight.Bold, color = SlateDark)
            // A blank ID is replaced by a placeholder, and a blank mobile is filtered out, so with
            // no mobile the line shows only the ID or its placeholder, with no separator.
            Text(listOf(supplier.mayaConnectId.ifBlank { "No Maya Connect ID" }, supplier.mobile).filter { it.isNotBlank() }.joinToString(" • "), color = SlateMuted)
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // The Job returned by onSync is not used. The button stays disabled while
                // isSyncing is true, so this card cannot start a second sync during the first.
                OutlinedButton(onClick = { onSync() }, enabled = !isSyncing) { Text(if (isSyncing) "Syncing..." else "Sync Catalogue") }
                Button(onClick = onNavigateToCreateOrder, modifier = Modifier.padding(start = 8.dp), content = Singletons.newPoText)
            }
        }
    }
}
