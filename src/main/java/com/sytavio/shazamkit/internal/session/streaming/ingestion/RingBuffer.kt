package com.sytavio.shazamkit.internal.session.streaming.ingestion

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A ring of size slots made once by defaultFactory, for live audio. The one writer claims the
 * next sequence with [next], fills that slot in place and [publish]es it. It never waits for
 * readers: a reader more than size slots behind has lost the oldest ones (see [RingBufferReader]).
 * Sequences count from 0 once [start] has opened the ring.
 */
internal class RingBuffer<T>(defaultFactory: () -> T, val size: Int) {
    private val slots: List<T>
    private val lock = ReentrantLock()
    private val published = lock.newCondition()
    private var started = false
    @Volatile
    private var claimed = -1L

    /** The last published sequence, -1 before the first. */
    @Volatile
    var cursor = -1L
        private set

    init {
        require(size > 0) { "A ring buffer needs at least one slot, not $size" }
        slots = List(size) { defaultFactory() }
    }

    fun start() {
        started = true
    }

    fun next(): Long {
        check(started) { "The ring buffer is not started" }
        claimed = cursor + 1
        return claimed
    }

    operator fun get(sequence: Long): T = slots[(sequence % size).toInt()]

    fun publish() = lock.withLock {
        cursor = claimed
        published.signalAll()
    }

    /** The oldest sequence whose slot still holds it. */
    fun oldest(): Long = maxOf(0L, claimed - size + 1)

    @Throws(InterruptedException::class)
    fun waitFor(sequence: Long) = lock.withLock {
        while (cursor < sequence) {
            published.await()
        }
    }
}
