/*
 * Holds a local search outcome: either a match with media items and optional skew and offset
 * values, or the single no-match object.
 */
package com.sytavio.shazamkit.internal.catalog.custom.client

import com.sytavio.shazamkit.MediaItem

sealed class LocalRecognition {
    data class Match(
        val mediaItems: Set<MediaItem>,
        val speedSkew: Float?,
        val frequencySkew: Float?,
        val offsetInMs: Float?
    ) : LocalRecognition()

    object NoMatch : LocalRecognition()
}
