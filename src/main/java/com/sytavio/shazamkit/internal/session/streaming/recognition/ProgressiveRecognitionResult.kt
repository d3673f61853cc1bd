/*
 * The result of one recognition step: either pause recording and retry, or finish with a
 * MatchResult.
 */
package com.sytavio.shazamkit.internal.session.streaming.recognition

import com.sytavio.shazamkit.MatchResult

internal sealed class ProgressiveRecognitionResult {
    data class Intermission(
        val recordingIntermissionMs: Long,
        val retryMs: Long?
    ) : ProgressiveRecognitionResult()

    data class FinalResult(
        val recognitionResult: MatchResult
    ) : ProgressiveRecognitionResult()
}
