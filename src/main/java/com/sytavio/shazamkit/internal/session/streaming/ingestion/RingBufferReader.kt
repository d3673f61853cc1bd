package com.sytavio.shazamkit.internal.session.streaming.ingestion

/**
 * Reads a [RingBuffer]'s slots in order, waiting for the writer. A reader that the writer has
 * lapped goes on from the oldest slot still held.
 */
internal class RingBufferReader<T>(private val ringBuffer: RingBuffer<T>) {
    private var nextSequence = 0L

    /** The next read gives the nth oldest slot still held (1: the oldest). */
    fun seekOldest(nth: Int) {
        nextSequence = minOf(ringBuffer.oldest() + nth - 1, ringBuffer.cursor + 1)
    }

    /** The next read gives the nth latest published slot (1: the latest). */
    fun seekBackFromLatest(nth: Long) {
        nextSequence = maxOf(ringBuffer.oldest(), ringBuffer.cursor - nth + 1)
    }

    @Throws(InterruptedException::class)
    fun read(): T {
        ringBuffer.waitFor(nextSequence)
        nextSequence = maxOf(nextSequence, ringBuffer.oldest())
        return ringBuffer[nextSequence++]
    }
}
