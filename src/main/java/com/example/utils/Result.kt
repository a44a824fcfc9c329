package com.example.utils

/**
 * Sealed class representing the different states of an asynchronous operation.
 */
sealed class Result<out T> {
    /**
     * Represents the loading state of the operation.
     */
    object Loading : Result<Nothing>()

    /**
     * Represents a successful completion of the operation.
     * @param data The result data of type [T].
     */
    data class Success<out T>(val data: T) : Result<T>()

    /**
     * Represents an operation that failed.
     * @param exception The exception thrown during the operation.
     */
    data class Error(val exception: Throwable) : Result<Nothing>()
}
