package com.sytavio.shazamkit

/**
 * Wrapper class to use as a return value for APIs that can succeed or fail.
 */
sealed class ShazamKitResult<out T, out U> {
    /**
     * Nothing as the failure type lets Success fit any ShazamKitResult<T, U>.
     */
    data class Success<out T>(val data: T) : ShazamKitResult<Nothing, T>()
    data class Failure<out U>(val reason: U) : ShazamKitResult<U, Nothing>()
}
