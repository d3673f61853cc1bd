/*
 * Describes one recognized media item; offset and skew measurements default to null when not
 * supplied.
 */
package com.sytavio.shazamkit.internal.catalog.model

import com.sytavio.shazamkit.MediaItem
import com.sytavio.shazamkit.internal.OffsetTimestamp

internal data class Match(
    val offsetInSeconds: Float? = null,
    val speedSkew: Float? = null,
    val frequencySkew: Float? = null,
    val audioStartTimestamp: OffsetTimestamp,
    val mediaItem: MediaItem
)
