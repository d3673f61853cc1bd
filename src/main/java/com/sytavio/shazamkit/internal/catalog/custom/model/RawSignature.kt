/*
 * Wraps signature bytes so that equality and hashing compare array contents, not array identity.
 */
package com.sytavio.shazamkit.internal.catalog.custom.model

@Suppress("ArrayInDataClass")
internal data class RawSignature(val data: ByteArray) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RawSignature

        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashing the contents keeps the hash consistent with the content-based equals.
        return data.contentHashCode()
    }

    override fun toString(): String {
        // Decodes the bytes as UTF-8 text.
        return String(data)
    }
}
