package com.example

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Subscribes to a lazily shared StateFlow as a screen would and waits for a value that passes [ok]. */
fun <T> StateFlow<T>.await(ok: (T) -> Boolean): T {
    val job = CoroutineScope(Dispatchers.Unconfined).launch { collect {} }
    try {
        return awaitMain { value.takeIf(ok)?.let { listOf(it) } }.single()
    } finally {
        job.cancel()
    }
}
