package com.example

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (viewModelScope) until [read] gives a non-null value; Room answers on its own threads. */
fun <T : Any> until(read: () -> T?): T {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        read()?.let { return it }
        Thread.sleep(10)
    }
    error("timed out")
}

/** Subscribes to a lazily shared StateFlow as a screen would and waits for a value that passes [ok]. */
fun <T> StateFlow<T>.await(ok: (T) -> Boolean): T {
    val job = CoroutineScope(Dispatchers.Unconfined).launch { collect {} }
    try {
        return until { value.takeIf(ok)?.let { listOf(it) } }.single()
    } finally {
        job.cancel()
    }
}
