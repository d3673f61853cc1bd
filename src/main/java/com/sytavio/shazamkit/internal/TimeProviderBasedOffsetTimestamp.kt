/*
 * Holds a millisecond timestamp with a clock. add returns a new shifted instance instead of
 * changing this one, and elapsed time is read from the clock at call time. Equality and hashing
 * use only timestampInMs, so instances with different time providers but the same timestamp are
 * equal.
 */
package com.sytavio.shazamkit.internal

import android.annotation.SuppressLint

internal class TimeProviderBasedOffsetTimestamp(
    private val timeProvider: TimeProvider,
    private var timestampInMs: Long
) : OffsetTimestamp {

    /**
     * toLong truncates toward zero, so 1000 plus 2.9 gives 1002 and 1000 plus -2.9 gives 998.
     */
    override fun add(offsetInMs: Double): OffsetTimestamp = TimeProviderBasedOffsetTimestamp(
        timeProvider = timeProvider,
        timestampInMs = timestampInMs + offsetInMs.toLong()
    )

    /**
     * Computed as now minus timestamp, e.g. timestamp 1000 and now 1500 give 500.
     */
    @SuppressLint("SimpleDateFormat")
    override fun getTimePassedSinceTimestampInMs() = timeProvider.nowMs - timestampInMs

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TimeProviderBasedOffsetTimestamp

        if (timestampInMs != other.timestampInMs) return false

        return true
    }

    override fun hashCode(): Int {
        return timestampInMs.hashCode()
    }
}
