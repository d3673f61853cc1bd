package com.sytavio.shazamkit

/**
 * Sample rate of the PCM audio handed to a signature generator or streaming session.
 */
enum class AudioSampleRateInHz(internal val value: Int) {
    SAMPLE_RATE_44100(44100)
}
