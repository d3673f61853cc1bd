/*
 * Builds audio signatures by feeding raw 16-bit PCM chunks into a progressive SigX instance and
 * reading back its accumulated signature. Instances come from the companion's create, which builds
 * SigX on the Default dispatcher and turns any failure into a result value. Each append pushes
 * samples to SigX, adds the chunk's duration to a state flow, and records the first chunk's
 * timestamp. generateSignatureWithAtLeastDurationMs waits on that flow before taking a signature.
 * Both shutdown and reset clear the timestamp and duration, but only reset clears SigX.
 */
package com.sytavio.shazamkit.internal.session

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.InternalError
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.SignatureGenerator
import com.sytavio.shazamkit.internal.OffsetTimestamp
import com.sytavio.shazamkit.internal.TimeProvider
import com.sytavio.shazamkit.internal.TimeProviderBasedOffsetTimestamp
import com.sytavio.shazamkit.internal.injector.TimeProviderInjector
import com.sytavio.shazamkit.internal.injector.session.AudioDurationCalculatorInjector
import com.sytavio.shazamkit.internal.log.ShazamKitLogger
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator
import com.sytavio.sig.SampleRate
import com.sytavio.sig.SigOptions
import com.sytavio.sig.SigType
import com.sytavio.sigx.SigX
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

internal class SigxBasedSignatureGenerator(
    private val sigX: SigX,
    private val calculateAudioDurationFromByteLength: (bytes: Int) -> Long,
    private val timeProvider: TimeProvider
) : SignatureGenerator, StreamingSignatureGenerator {

    private val audioDurationFlow = MutableStateFlow(0L)
    /**
     * Zero means unset, so the first chunk appended after construction, shutdown or reset fixes
     * the audio start time.
     */
    private var firstFlowedChunkTimestamp: Long = 0L
    private var isShutdown = false

    private fun offsetTimestamp(): OffsetTimestamp {
        return TimeProviderBasedOffsetTimestamp(
            timeProvider = timeProvider,
            timestampInMs = firstFlowedChunkTimestamp
        )
    }

    @Synchronized
    override fun generateSignature(): Signature {
        // Any exception from SigX is logged and turned into an empty, zero-duration signature
        // rather than thrown.
        return try {
            Signature(
                dataRepresentation = sigX.signature,
                durationInMs = (sigX.sampleSeconds * 1000L).toLong(),
                audioStartTimestamp = offsetTimestamp()
            )
        } catch (e: Exception) {
            ShazamKitLogger.INSTANCE.lazyLog { "Signature generation error $e" }
            Signature(
                dataRepresentation = ByteArray(0),
                durationInMs = 0,
                audioStartTimestamp = offsetTimestamp()
            )
        }
    }

    @Synchronized
    override fun append(
        audioData: ByteArray,
        length: Int,
        firstFlowedChunkTimestamp: Long
    ) {
        if (this.firstFlowedChunkTimestamp == 0L) {
            this.firstFlowedChunkTimestamp = firstFlowedChunkTimestamp
        }
        // Integer division means 4096 bytes give 2048 samples, and an odd length drops its last
        // byte.
        sigX.flow(
            audioData,
            length / ENCODING_PCM_16BIT_BYTE_ALLOCATION // signal length depends on the number of samples, not the bytearray length
        )
        val chunkDurationMillis = calculateAudioDurationFromByteLength(length)
        // Publishing the new total wakes any caller suspended in
        // generateSignatureWithAtLeastDurationMs.
        audioDurationFlow.value = audioDurationFlow.value + chunkDurationMillis
    }

    override suspend fun generateSignatureWithAtLeastDurationMs(durationMs: Long):Signature {
        // The total must strictly exceed durationMs, so asking for 3000 ms with exactly 3000 ms
        // buffered keeps waiting.
        audioDurationFlow.first { it > durationMs }
        return generateSignature()
    }

    override fun getAudioDurationMs(): Long = audioDurationFlow.value

    @Synchronized
    internal fun shutdown() {
        // SigX keeps its data here, unlike reset.
        isShutdown = true
        firstFlowedChunkTimestamp = 0L
        audioDurationFlow.value = 0L
    }

    @Synchronized
    internal fun reset() {
        try {
            sigX.reset()
            // The flag clears only if SigX resets without error, while the timestamp and duration
            // below are cleared in both cases.
            isShutdown = false
        } catch (e: Exception) {
            ShazamKitLogger.INSTANCE.lazyLog { "Unable to reset ShazamKit Core component." }
        }
        firstFlowedChunkTimestamp = 0L
        audioDurationFlow.value = 0L
    }

    fun finalize() {
        // Frees the native SigX instance once this object is finalized.
        sigX.close()
    }

    companion object {

        const val ENCODING_PCM_16BIT_BYTE_ALLOCATION = 2 // 16 bits / 8 bits per byte

        internal suspend fun create(
            audioSampleRateInHz: AudioSampleRateInHz
        ): ShazamKitResult<ShazamKitException, SigxBasedSignatureGenerator> =
            withContext(Dispatchers.Default) {
                val sigXResult = runCatching { prepareSigX(audioSampleRateInHz) }
                if (sigXResult.isFailure) {
                    ShazamKitResult.Failure(
                        ShazamKitException(
                            InternalError.ERROR_LOADING_SHAZAM_CORE,
                            sigXResult.exceptionOrNull()
                        )
                    )
                } else {
                    val sigX = sigXResult.getOrThrow()
                    // The duration calculator uses the same sample rate as SigX, so per-chunk
                    // durations match the audio SigX receives.
                    val delegate = AudioDurationCalculatorInjector.INSTANCE.audioDurationCalculator(audioSampleRateInHz)
                    val timeProvider = TimeProviderInjector.timeProvider()
                    ShazamKitResult.Success(SigxBasedSignatureGenerator(sigX, delegate, timeProvider))
                }
            }

        private fun prepareSigX(hzRate: AudioSampleRateInHz): SigX =
            SigX(
                SigType.PROGRESSIVE,
                SampleRate.fromInt(hzRate.value),
                SigOptions.NORMAL
            ).apply {
                // Native libraries load only when SigX reports them missing, and any throw here is
                // caught by create and reported as ERROR_LOADING_SHAZAM_CORE.
                if (!SigX.isLoaded()) {
                    SigX.libToLoad.forEach {
                        System.loadLibrary(it)
                    }
                }
            }
    }
}
