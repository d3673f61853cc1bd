package com.sytavio.shazamkit.internal.session.streaming.ingestion

/**
 * Copies audio into the ring buffer's pre-allocated chunks (SystemBasedArrayCopyUtil).
 */
internal interface ArrayCopyUtil {
    fun arrayCopy(src: ByteArray, srcPos: Int, dest: ByteArray, destPos: Int, length: Int)
}
