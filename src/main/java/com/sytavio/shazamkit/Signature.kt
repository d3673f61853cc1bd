/*
 * Holds an audio fingerprint's bytes and duration, and defines equality and hashing over just
 * those two, so audioStartTimestamp never affects whether two signatures match.
 */
package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.OffsetTimestamp

/**
 * Represents a fingerprint of an audio signal.
 */
data class Signature internal constructor(
    val dataRepresentation: ByteArray,
    val durationInMs: Long,
    internal val audioStartTimestamp: OffsetTimestamp
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Signature

        // contentEquals compares the array elements, because a data class's generated equals would
        // compare only the array references.
        if (!dataRepresentation.contentEquals(other.dataRepresentation)) return false
        if (durationInMs != other.durationInMs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dataRepresentation.contentHashCode()
        result = 31 * result + durationInMs.hashCode()
        return result
    }
}
