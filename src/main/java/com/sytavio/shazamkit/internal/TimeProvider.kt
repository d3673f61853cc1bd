package com.sytavio.shazamkit.internal

/**
 * The clock the library reads, in milliseconds.
 */
internal interface TimeProvider {
    val nowMs: Long
}
