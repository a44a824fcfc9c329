/*
 * Shows what is still queued for sync, read from MayaCollectViewModel.syncQueue and recomposed
 * whenever that StateFlow emits. An empty queue gets a centred message in place of the list.
 * Otherwise a count header is followed by one card per entry with its type, action, sync state,
 * entity id, queue time, retry count and any error message.
 */
package com.example.ui.screens.collect

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** J44: the records still waiting in the sync queue. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SyncStatusScreen(
    onNavigateBack: () -> Unit,
    viewModel: MayaCollectViewModel
) {
    val queue by viewModel.syncQueue.collectAsState()
    // remember keeps one formatter across recompositions instead of building a new one each time.
    // It uses the default locale and the time zone current when it is created.
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Sync Status") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        }
    ) { padding ->
        if (queue.isEmpty()) {
            // The empty-queue message takes the whole content area in place of the LazyColumn.
            Box(modifier = Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("Everything is synced.")
            }
        } else {
            LazyColumn(modifier = Modifier.padding(padding).fillMaxSize()) {
                // The count equals the number of cards listed below it.
                item { Text("${queue.size} pending", fontWeight = FontWeight.Bold, modifier = Modifier.padding(16.dp)) }
                // Entries are keyed by id, so ids must be unique within the queue.
                items(queue, key = { it.id }) { entry ->
                    Card(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
                        Column(modifier = Modifier.padding(16.dp)) {
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                Text("${entry.entityType} ${entry.action}", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                                Text(entry.syncState, color = MaterialTheme.colorScheme.primary)
                            }
                            Text("ID: ${entry.entityId}", style = MaterialTheme.typography.bodySmall)
                            // Date(createdAt) reads createdAt as epoch milliseconds.
                            Text("Queued: ${dateFormat.format(Date(entry.createdAt))}  Retries: ${entry.retryCount}", style = MaterialTheme.typography.bodySmall)
                            // A null errorMessage adds no line.
                            entry.errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                        }
                    }
                }
            }
        }
    }
}
