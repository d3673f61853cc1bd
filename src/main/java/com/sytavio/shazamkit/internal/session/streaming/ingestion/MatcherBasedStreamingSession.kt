/*
 * Receives raw audio bytes through matchStream, copies them into slots of a pre-allocated ring
 * buffer of audio chunks, and starts a signature producer that reads that buffer.
 * recognitionResults loops on the matcher: each match passes through the time-range and
 * frequency-skew filters, and the signature is reset after every sent result. A job is also
 * launched that streams delayed results from a timeline for the latest match. Empty-input errors
 * travel through a separate shared flow that is merged into the results. create builds the
 * generator, sizes and starts the buffer, then wires the injected collaborators around the shared
 * generator and producer.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.InternalError
import com.sytavio.shazamkit.MatchError
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitMatchException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.StreamingSession
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.extensions.FlowExtensionsKt.flattenMergeWith
import com.sytavio.shazamkit.internal.extensions.ThrowableExtensionsKt.throwIfCancellationException
import com.sytavio.shazamkit.internal.injector.session.streaming.frequencyskew.FrequencySkewedMatchFilterInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.ingestion.ArrayCopyUtilInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.ingestion.SignatureProducerInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.recognition.RetryMatcherInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.recognition.StreamingSessionMatcherInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.timerange.TimeRangedMatchFilterInjector
import com.sytavio.shazamkit.internal.injector.session.streaming.timerange.TimeRangesBasedTimelineFactoryInjector
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import com.sytavio.shazamkit.internal.session.streaming.recognition.StreamingSessionMatcher
import com.sytavio.shazamkit.internal.session.streaming.timerange.Timeline
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

internal class MatcherBasedStreamingSession(
    private val catalog: Catalog,
    private val ringBuffer: RingBuffer<AudioChunk>,
    private val arrayCopyUtil: ArrayCopyUtil,
    private val signatureProducer: SignatureProducer,
    private val streamingSessionMatcher: StreamingSessionMatcher,
    private val timelineFactory: (MatchResult.Match) -> Timeline,
    private val filterTimeRangedMatch: (MatchResult.Match) -> MatchResult.Match,
    private val filterFrequencySkewedMatch: (MatchResult.Match) -> MatchResult
) : StreamingSession {

    /**
     * Holds at most one pending error and replays none, so tryEmit never suspends. Errors emitted
     * while one is still waiting are dropped, and errors emitted before anything collects are
     * lost.
     */
    private val inputErrorsFlow = MutableSharedFlow<MatchResult>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )

    override fun getCatalog(): Catalog = catalog

    /**
     * Only signature production is stopped here; the buffer and catalog are left as they are.
     */
    fun finalize() {
        signatureProducer.stopProducingSignature()
    }

    override fun matchStream(
        audioData: ByteArray,
        length: Int,
        timestampInMs: Long
    ) {
        // An empty array reports PROVIDED_EMPTY_AUDIO_DATA and returns before any ring-buffer slot
        // is claimed.
        if (audioData.isEmpty()) {
            inputErrorsFlow.tryEmit(MatchResult.Error(ShazamKitMatchException(MatchError.PROVIDED_EMPTY_AUDIO_DATA, null), null))
            return
        }
        // Every claimed sequence must be published, so publish sits in finally and runs even when
        // the copy is interrupted.
        val resultSequence = ringBuffer.next()
        try {
            // Overwrite the contents of the pre-allocated chunk in place; input longer than the
            // chunk gets an array of its own length.
            ringBuffer[resultSequence].also { result ->
                if (length > result.data.size) result.data = ByteArray(length)
                // Only the first length bytes are written. With a 4096-byte chunk and length 1000,
                // bytes after 1000 keep older data, which is why meaningfulLengthInBytes marks the
                // valid prefix.
                arrayCopyUtil.arrayCopy(audioData, srcPos = 0, result.data, destPos = 0, length)
                result.meaningfulLengthInBytes = length
                result.timestampInMs = timestampInMs
            }
        } catch (e: InterruptedException) {
            // Restores the interrupt flag so code further up the stack can still see it.
            Thread.currentThread().interrupt()
        } finally {
            ringBuffer.publish()
        }

        // Passing shouldReset = false keeps the signature growing across successive calls.
        signatureProducer.startProducingSignature(shouldReset = false)
    }

    override fun recognitionResults(): Flow<MatchResult> {
        // Each call gets its own variable, so every collector of the returned flow tracks its own
        // timeline job.
        var delayedMatch: Job? = null

        val result: Flow<MatchResult> = channelFlow {
            // Runs until the channelFlow scope is cancelled. yield adds a cancellation point and
            // lets the launched timeline jobs run between matches.
            while (true) {
                yield()
                val result = streamingSessionMatcher.collectMatch()
                // Only the most recent result's timeline keeps streaming. A non-match also cancels
                // the previous timeline and launches a job that does nothing.
                delayedMatch?.cancel() // Cancels past flow launching another
                delayedMatch = launch {
                    if (result is MatchResult.Match) {
                        timelineFactory(result).delayedResults()
                            .collect { delayedResult ->
                                ShazamKitLogger.INSTANCE.lazyLog { "Delayed MatchResult" }
                                send(delayedResult)
                            }
                    }
                }

                // A match goes through the time-range filter first, and its Match output feeds the
                // frequency-skew filter, which may return any MatchResult.
                val sentResult = if (result is MatchResult.Match) {
                    filterFrequencySkewedMatch(filterTimeRangedMatch(result))
                } else {
                    result
                }
                send(sentResult)
                // Runs after each send, so the next collectMatch starts from a reset signature.
                signatureProducer.resetSignature()
            }
        }
        // Input errors and matcher results reach collectors as one flow.
        return flattenMergeWith(inputErrorsFlow, result)
    }

    companion object {
        private const val RING_BUFFER_LENGTH_IN_SECONDS = 3
        private const val BYTES_PER_SAMPLE = 2

        /**
         * Allocation failures become OUT_OF_MEMORY; every other throwable becomes
         * ERROR_LOADING_SHAZAM_CORE.
         */
        private fun mapToErrorType(throwable: Throwable): InternalError {
            return if (throwable is OutOfMemoryError) {
                InternalError.OUT_OF_MEMORY
            } else {
                InternalError.ERROR_LOADING_SHAZAM_CORE
            }
        }

        internal suspend fun create(
            catalog: Catalog,
            sampleRateInHz: AudioSampleRateInHz,
            bufferSize: Int
        ): ShazamKitResult<ShazamKitException, StreamingSession> {
            // A failed generator result is returned unchanged, and nothing else is built.
            val signatureGenerator = SigxBasedSignatureGenerator.create(sampleRateInHz)
                .run {
                    when (this) {
                        is ShazamKitResult.Failure -> return this // Unrecoverable failure.
                        is ShazamKitResult.Success -> this.data
                    }
                }

            // At 16000 Hz this gives 16000 * 3 * 2 = 96000 bytes; with bufferSize 4096 that is
            // 96000 / 4096 = 23 chunks by integer division. The allocation runs on
            // Dispatchers.Default.
            val buffer = calculateTotalRingBufferSize(
                sampleRateInHz.value,
                RING_BUFFER_LENGTH_IN_SECONDS
            ).run {
                kotlin.runCatching {
                    withContext(Dispatchers.Default) {
                        // Pre-allocates (total size / bufferSize) chunks of bufferSize bytes each.
                        RingBuffer(defaultFactory = { AudioChunk(bufferSize) }, this@run / bufferSize)
                    }
                }.getOrElse {
                    // Cancellation is rethrown rather than wrapped; any other failure becomes a
                    // Failure result.
                    throwIfCancellationException(it)
                    return ShazamKitResult.Failure(ShazamKitException(mapToErrorType(it), it))
                }
            }
            // The buffer is started before the reader and producer are built over it.
            buffer.start()

            val ringBufferReader = RingBufferReader(buffer)
            val signatureProducer = SignatureProducerInjector.INSTANCE.signatureProducer(
                signatureGenerator,
                ringBufferReader,
                catalog
            )

            // A local catalog is prepared before the session is handed out.
            if (catalog is LocalSearcher) {
                catalog.prepareForRecognition()
            }

            // One signatureGenerator serves both the producer and the retry matcher, and one
            // signatureProducer is shared by the session and the streaming matcher.
            return ShazamKitResult.Success(
                MatcherBasedStreamingSession(
                    catalog,
                    buffer,
                    ArrayCopyUtilInjector.arrayCopyUtil(),
                    signatureProducer,
                    StreamingSessionMatcherInjector.INSTANCE.streamingSessionMatcher(
                        catalog,
                        RetryMatcherInjector.INSTANCE.retryMatcher(signatureGenerator, catalog),
                        signatureProducer
                    ),
                    TimeRangesBasedTimelineFactoryInjector.INSTANCE.timeRangesBasedTimelineFactory(),
                    TimeRangedMatchFilterInjector.INSTANCE.timeRangedMatchFilter(),
                    FrequencySkewedMatchFilterInjector.INSTANCE.frequencySkewedMatchFilter()
                )
            )
        }

        private fun calculateTotalRingBufferSize(
            sampleRate: Int,
            ringBufferLengthInSeconds: Int
        ): Int {
            // Computes bytes as samples per second times seconds times two bytes per sample, with
            // no factor for channels.
            return sampleRate * ringBufferLengthInSeconds * BYTES_PER_SAMPLE
        }
    }
}
