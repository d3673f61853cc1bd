package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.Signature

/**
 * Turns the audio chunks of a streaming session into a signature in the background
 * (SignatureGeneratorBackedSignatureProducer).
 */
internal interface SignatureProducer {
    fun getAudioDurationMs(): Long

    fun getSignature(): Signature

    fun resetSignature()

    /**
     * Starts reading the ring buffer into the signature, unless that already runs: from the
     * oldest chunk it holds when shouldReset, else from the latest one.
     */
    fun startProducingSignature(shouldReset: Boolean)

    fun stopProducingSignature()
}
