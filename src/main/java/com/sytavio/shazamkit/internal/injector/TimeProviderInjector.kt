package com.sytavio.shazamkit.internal.injector

import com.sytavio.shazamkit.internal.TimeProvider

internal object TimeProviderInjector {
    /**
     * The wall clock, the same clock the chunk timestamps passed to append are taken from.
     */
    fun timeProvider(): TimeProvider = object : TimeProvider {
        override val nowMs: Long
            get() = System.currentTimeMillis()
    }
}
