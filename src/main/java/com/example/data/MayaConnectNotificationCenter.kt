/*
 * Broadcasts notifications app-wide through one shared flow. publish builds a notification and
 * emits it without suspending, and collectors receive it from events.
 */
package com.example.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object MayaConnectNotificationCenter {
    /**
     * There is no replay, so only current collectors see an event. Once 16 events are waiting for
     * a slow collector, tryEmit returns false and that event is dropped.
     */
    private val _events = MutableSharedFlow<MayaConnectNotification>(extraBufferCapacity = 16)
    val events: SharedFlow<MayaConnectNotification> = _events.asSharedFlow()

    fun publish(
        title: String,
        message: String,
        referenceId: String? = null,
    ) {
        _events.tryEmit(
            MayaConnectNotification(
                title = title,
                message = message,
                referenceId = referenceId,
            )
        )
    }
}
