/*
 * A result is either a success with a status, or a failure with a message and a retry flag.
 */
package com.example.data

sealed class MayaConnectResult {
    data class Success(val referenceId: String?, val status: String, val message: String?) : MayaConnectResult()
    data class Failure(val message: String, val retryable: Boolean = true) : MayaConnectResult()
}
