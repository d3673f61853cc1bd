/*
 * Turns one match into a timed stream of follow-up matches. From where the query signature ended,
 * it repeatedly finds the next event time, sleeps until then, takes the media valid at that
 * moment, shifts the offset back by the signature length and emits it with the waited delay
 * applied. It stops when no later event exists or the collector's job is cancelled.
 */
package com.sytavio.shazamkit.internal.session.streaming.timerange

import com.sytavio.shazamkit.MatchResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

class TimeRangesBasedTimeline(
    private val matchResult: MatchResult.Match,
    private val timelineEvents: TimelineEvents,
    private val updateMatchOffset: (
        MatchResult.Match,
        Double,
    ) -> MatchResult.Match,
    private val delayMatchAudioStartTimestamp: (
        MatchResult.Match,
        Double,
    ) -> MatchResult,
) : Timeline {

    /**
     * Null when no media item matched, so delayedResults returns an empty flow.
     */
    private val creationOffset: Double? = matchResult.matchedMediaItems.firstOrNull()?.matchOffsetInMs?.toDouble()
    private val sigDurationInMs: Long = matchResult.querySignature.durationInMs

    override fun delayedResults(): Flow<MatchResult> {
        return creationOffset?.let { creationOffset ->
            flow {
                // For example, offset 1000 ms plus a 3000 ms signature starts the search at 4000
                // ms.
                var lastFoundOffset = creationOffset + sigDurationInMs
                while (currentCoroutineContext()[Job]?.isActive != false) {
                    val nextEventTimestamp = timelineEvents.findNextEventTime(lastFoundOffset) ?: return@flow
                    val delayInMs = nextEventTimestamp - lastFoundOffset
                    // Wait until the next event, then emit the match valid at that time
                    delay(delayInMs.toLong())
                    val matchingMedia = timelineEvents.findMatchedMediaItemsValidAt(nextEventTimestamp)
                    val startTimestamp = nextEventTimestamp - sigDurationInMs
                    val updatedMatch = updateMatchOffset(matchingMedia, startTimestamp)
                    emit(delayMatchAudioStartTimestamp(updatedMatch, delayInMs))
                    lastFoundOffset = nextEventTimestamp
                }
            }
        } ?: emptyFlow()
    }
}
