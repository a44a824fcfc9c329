/*
 * Hosts the Compose UI and, while the activity is at least started, runs two endless background
 * loops against the shared Graph repositories: one retries invoice decisions, the other re-syncs
 * central registration.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.example.data.CentralRegistration
import com.example.di.Graph
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retries pending invoice decisions every minute while started; failures are ignored.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    try {
                        Graph.orderRepository.retryInvoiceDecisions()
                    } catch (e: kotlinx.coroutines.CancellationException) {
                        throw e
                    } catch (_: Exception) {
                    }
                    delay(60_000L)
                }
            }
        }

        // Re-runs the central registration sync every 30 minutes while started.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The first sync waits a full interval. repeatOnLifecycle restarts this block on
                // every return to STARTED, so each restart resets the 30-minute timer.
                delay(30 * 60 * 1000L)
                while (true) {
                    CentralRegistration.sync(this@MainActivity, Graph.companyRepository)
                    delay(30 * 60 * 1000L)
                }
            }
        }
        enableEdgeToEdge()
        setContent {
            MayaRetailApp()
        }
    }
}
