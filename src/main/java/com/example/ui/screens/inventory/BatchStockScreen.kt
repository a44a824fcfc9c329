/*
 * Shows one product's batches as cards, each with an expiry badge worked out from its expiry text,
 * and lets the user deduct stock from a chosen batch through a dialog. BatchStockScreen reads
 * batch and product state from the view model and keeps the selected batch in local state. Tapping
 * a card's edit icon sets that selection, which brings up StockAdjustmentDialog. The dialog hands
 * back a movement type, a negative quantity and remarks, which the screen passes to the view
 * model's adjustStock with callbacks for a snackbar message and for closing. checkExpiryStatus is
 * a plain function that BatchItem calls each time a card recomposes.
 */
package com.example.ui.screens.inventory

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.database.BatchStockSummary
import com.example.database.MovementType
import androidx.compose.material3.OutlinedTextField
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Hosts the list, the add-stock button and the snackbar host, and opens the adjustment dialog for
 * whichever batch is selected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BatchStockScreen(
    onNavigateBack: () -> Unit,
    onNavigateToAddStock: () -> Unit,
    viewModel: BatchStockViewModel
) {
    val batches by viewModel.batches.collectAsState()
    val product by viewModel.product.collectAsState()
    // Holds the summary as it was when tapped, so the dialog shows that snapshot's stock figure
    // and takes its batchId from it.
    var selectedBatch by remember { mutableStateOf<BatchStockSummary?>(null) }
    // showSnackbar suspends, but onError is a plain callback, so this scope is needed to launch it
    // from there.
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(product?.name ?: "Batch Details") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onNavigateToAddStock) {
                Icon(Icons.Default.Add, contentDescription = "Add Stock")
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        if (batches.isEmpty()) {
            // Scaffold's padding is applied in both branches so content is not drawn under the top
            // bar.
            Box(modifier = Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No batches found. Tap + to add opening stock.")
            }
        } else {
            LazyColumn(modifier = Modifier.padding(padding).fillMaxSize()) {
                // Each card's edit callback captures its own summary, so tapping it selects
                // exactly that batch.
                items(batches) { summary ->
                    BatchItem(summary, onAdjustClick = { selectedBatch = summary })
                }
            }
        }
    }

    // The dialog is composed only while a batch is selected, which is why the `!!` reads below
    // rely on this check. Clearing the selection after a saved adjustment or a dismiss removes the
    // dialog; a refused adjustment leaves it open under its message.
    if (selectedBatch != null) {
        StockAdjustmentDialog(
            batch = selectedBatch!!,
            onDismiss = { selectedBatch = null },
            onConfirm = { movementType, quantity, remarks ->
                viewModel.adjustStock(
                    selectedBatch!!.batchId, movementType, quantity, remarks,
                    onError = { scope.launch { snackbarHostState.showSnackbar(it) } }
                ) { selectedBatch = null }
            }
        )
    }
}

/**
 * Blank or unreadable expiry text counts as SAFE, so such a batch shows as VALID rather than
 * flagged. Formats are tried in order and the first one that parses the whole text wins.
 */
fun checkExpiryStatus(expiryStr: String): ExpiryStatus {
    if (expiryStr.isBlank()) return ExpiryStatus.SAFE
    val formats = listOf("MM/yy", "MM/yyyy", "yyyy-MM-dd", "dd/MM/yyyy")
    var expiryDate: java.util.Date? = null
    // The current time and the 90-day limit are taken fresh on every call, using the device's
    // default calendar and time zone.
    val now = Calendar.getInstance().time
    val nearExpiryCal = Calendar.getInstance()
    nearExpiryCal.add(Calendar.DAY_OF_YEAR, 90)
    val nearExpiryDate = nearExpiryCal.time
    for (fmt in formats) {
        try {
            val sdf = SimpleDateFormat(fmt, Locale.getDefault())
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them into the next year.
            sdf.isLenient = false
            val pos = ParsePosition(0)
            val parsed = sdf.parse(expiryStr, pos)
            // A match must consume the whole text. For example, text in day/month/year form first
            // matches MM/yy on its leading two numbers but stops at the second slash. The position
            // check therefore rejects it, and the loop falls through to dd/MM/yyyy.
            expiryDate = if (parsed != null && pos.index == expiryStr.length) parsed else null
            // Stopping at the first full match means an earlier pattern in the list takes
            // precedence over a later one that would also fit.
            if (expiryDate != null) break
        } catch (e: Exception) {
            // continue
        }
    }

    if (expiryDate == null) return ExpiryStatus.SAFE
    // Both checks use strict before. Text in a month-year format resolves to the first day of that
    // month at midnight, so such a batch counts as expired from the start of its printed month. An
    // expiry exactly 90 days ahead falls to SAFE, while one 30 days ahead is NEAR_EXPIRY.
    return if (expiryDate.before(now)) {
        ExpiryStatus.EXPIRED
    } else if (expiryDate.before(nearExpiryDate)) {
        ExpiryStatus.NEAR_EXPIRY
    } else {
        ExpiryStatus.SAFE
    }
}

/**
 * Draws one batch card showing number, expiry badge, stock with an edit action, and expiry text
 * and prices.
 */
@Composable
fun BatchItem(batch: BatchStockSummary, onAdjustClick: () -> Unit) {
    val status = checkExpiryStatus(batch.expiryDate)
    // The when has no else branch, so adding a value to ExpiryStatus will not compile until a
    // label and colour pair is given here.
    val (statusText, badgeColor, badgeTextColor) = when (status) {
        ExpiryStatus.EXPIRED -> Triple("EXPIRED", Color(0xFFFFEBEE), Color(0xFFC62828))
        ExpiryStatus.NEAR_EXPIRY -> Triple("NEAR EXPIRY (<90d)", Color(0xFFFFF3E0), Color(0xFFE65100))
        ExpiryStatus.SAFE -> Triple("VALID", Color(0xFFE8F5E9), Color(0xFF2E7D32))
    }

    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column {
                    Text(
                        text = "Batch: ${batch.batchNumber}",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Modifier order matters here: the first padding spaces the badge from the
                    // title, the background fills the rounded shape, and the last padding sits
                    // inside that colour.
                    Box(
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .background(badgeColor, RoundedCornerShape(4.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                            text = statusText,
                            color = badgeTextColor,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
                
                // Right-hand column aligning the stock figure and the edit button to the card's
                // end.
                Column(horizontalAlignment = Alignment.End) {
                    Text(
                        text = "Stock: ${batch.currentStock}",
                        color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    IconButton(onClick = onAdjustClick, modifier = Modifier.size(32.dp)) {
                        Icon(Icons.Default.Edit, contentDescription = "Adjust Stock", tint = Color(0xFF0288D1))
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            // The expiry text is shown exactly as stored, even when it could not be parsed and the
            // badge therefore reads VALID.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text("Exp: ${batch.expiryDate}", style = MaterialTheme.typography.bodyMedium)
                Text("MRP: ₹${batch.mrp}", style = MaterialTheme.typography.bodyMedium)
                Text("Sales Rate: ₹${batch.salesRate}", style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/**
 * Collects a movement type, an amount and remarks for one batch and reports them through onConfirm
 * as a deduction.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StockAdjustmentDialog(
    batch: BatchStockSummary,
    onDismiss: () -> Unit,
    onConfirm: (MovementType, Int, String) -> Unit
) {
    // These defaults live only while the dialog is composed, so each time it opens it starts again
    // at DAMAGE, 1 and empty remarks.
    var selectedType by remember { mutableStateOf(MovementType.DAMAGE) }
    var qtyText by remember { mutableStateOf("1") }
    var remarks by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Adjust Stock") },
        text = {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Batch: ${batch.batchNumber} (Current Stock: ${batch.currentStock})", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                Text("Reason / Movement Type:", style = MaterialTheme.typography.labelMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Only these three movement types can be chosen here; the chip label is the
                    // enum name as it stands.
                    listOf(MovementType.DAMAGE, MovementType.EXPIRY, MovementType.ADJUSTMENT).forEach { type ->
                        FilterChip(
                            selected = selectedType == type,
                            onClick = { selectedType = type },
                            label = { Text(type.name) }
                        )
                    }
                }
                // Any text is accepted while typing; the amount is only checked when Save is
                // pressed.
                OutlinedTextField(
                    value = qtyText,
                    onValueChange = { qtyText = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Amount to Deduct") },
                    keyboardOptions = KeyboardOptions(autoCorrectEnabled = false)
                )
                OutlinedTextField(
                    value = remarks,
                    onValueChange = { remarks = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Remarks/Reason Details") },
                    keyboardOptions = KeyboardOptions(autoCorrectEnabled = false)
                )
            }
        },
        confirmButton = {
            Button(onClick = {
                val qty = qtyText.toIntOrNull() ?: 0
                if (qty > 0) onConfirm(selectedType, -qty, remarks)
            }) {
                // Save parses the amount and calls onConfirm only when it is positive, sending it
                // negated. For example, 5 becomes -5. Blank, non-numeric or out-of-Int-range text
                // becomes 0, and zero or negative entries are ignored silently with the dialog
                // left open. The amount is not compared with the batch's current stock here.
                Text("Save Adjustment")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                // Cancel and a tap outside the dialog both go through onDismiss, which clears the
                // selection in the screen.
                Text("Cancel")
            }
        }
    )
}
