/*
 * Turns each emitted notification into a snackbar whose text is the title, a colon, then the
 * message.
 */
package com.example.ui.screens.orders

import androidx.compose.material3.SnackbarHostState

import com.example.data.MayaConnectNotification

import kotlinx.coroutines.flow.FlowCollector

internal class NotificationCollector(private val snackbarHostState: SnackbarHostState) : FlowCollector<MayaConnectNotification> {
    override suspend fun emit(value: MayaConnectNotification) {
        // showSnackbar suspends until the snackbar goes away, so notifications show one after
        // another.
        snackbarHostState.showSnackbar("${value.title}: ${value.message}")
    }
}
