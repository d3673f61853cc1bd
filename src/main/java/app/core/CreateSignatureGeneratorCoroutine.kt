package app.core

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.ShazamKit

/**
 * Creates a signature generator for audio sampled at 44100 Hz.
 */
public suspend fun createSignatureGenerator() =
    ShazamKit.createSignatureGenerator(AudioSampleRateInHz.SAMPLE_RATE_44100)
