package com.sytavio.shazamkit

/**
 * Why a match attempt failed (ShazamKitMatchException).
 */
enum class MatchError {
    UNAUTHORIZED,
    INVALID_SIGNATURE,
    INVALID_SIGNATURE_DURATION,
    MATCH_ATTEMPT_FAILED,
    PROVIDED_EMPTY_AUDIO_DATA
}
